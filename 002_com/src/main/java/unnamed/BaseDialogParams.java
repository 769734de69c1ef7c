package unnamed;

/**
 * 对话框参数：标题、内容和按钮文字的资源id，未设置为-1
 *
 */
public class BaseDialogParams {
    protected final int titleRes;

    protected final int contentRes;

    protected final int positiveRes;

    protected final int negativeRes;

    protected BaseDialogParams(int titleRes, int contentRes, int positiveRes, int negativeRes) {
        this.titleRes = titleRes;
        this.contentRes = contentRes;
        this.positiveRes = positiveRes;
        this.negativeRes = negativeRes;
    }

    /**
     * 转换为对话框显示的信息
     *
     * @return 对话框信息
     */
    public BaseDialogInfo toDialogInfo() {
        return new BaseDialogInfo(titleRes, contentRes, positiveRes, negativeRes, true);
    }

    /**
     * 对话框参数的Builder
     */
    public static class Builder {
        private int titleRes = -1;

        private int contentRes = -1;

        private int positiveRes = -1;

        private int negativeRes = -1;

        public Builder setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder setContentRes(int contentRes) {
            this.contentRes = contentRes;
            return this;
        }

        public Builder setPositiveRes(int positiveRes) {
            this.positiveRes = positiveRes;
            return this;
        }

        public Builder setNegativeRes(int negativeRes) {
            this.negativeRes = negativeRes;
            return this;
        }

        public BaseDialogParams build() {
            return new BaseDialogParams(titleRes, contentRes, positiveRes, negativeRes);
        }
    }
}
