package unnamed;

/**
 * 对话框信息：标题、内容文字和按钮文字的资源id，-1表示没有
 *
 */
public class BaseDialogInfo {
    private final int titleRes;

    private final int messageRes;

    private final int positiveRes;

    private final int negativeRes;

    private final boolean isCancelable;

    protected BaseDialogInfo(int titleRes, int messageRes, int positiveRes, int negativeRes, boolean isCancelable) {
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.positiveRes = positiveRes;
        this.negativeRes = negativeRes;
        this.isCancelable = isCancelable;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getMessageRes() {
        return messageRes;
    }

    public int getPositiveRes() {
        return positiveRes;
    }

    public int getNegativeRes() {
        return negativeRes;
    }

    public boolean isCancelable() {
        return isCancelable;
    }
}
