package unnamed;

/**
 * 对话框配置，由Builder构建
 *
 */
public class DialogConfig extends BaseDialogInfo {
    /**
     * The dialog's own layout; the subclass that sets it also inflates it as its content view.
     */
    private final int layoutRes;

    private DialogConfig(Builder builder) {
        super(builder.titleRes, builder.messageRes, builder.positiveRes, builder.negativeRes, builder.isCancelable);
        this.layoutRes = builder.layoutRes;
    }

    /**
     * 对话框配置的Builder，未设置的资源为-1
     */
    public static class Builder {
        private int titleRes = -1;

        private int messageRes = -1;

        private int positiveRes = -1;

        private int negativeRes = -1;

        private int layoutRes = -1;

        private boolean isCancelable = true;

        public Builder setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder setMessageRes(int messageRes) {
            this.messageRes = messageRes;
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

        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        public Builder setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public DialogConfig build() {
            return new DialogConfig(this);
        }
    }
}
