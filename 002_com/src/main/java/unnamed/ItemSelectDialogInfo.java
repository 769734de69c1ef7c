package unnamed;

import android.os.Bundle;

/**
 * 选项选择对话框信息：内容布局和选项数据
 *
 */
public class ItemSelectDialogInfo extends BaseDialogInfo {
    private final int layoutId;

    private final Bundle bundle;

    ItemSelectDialogInfo(int titleRes, int positiveRes, int layoutId, Bundle bundle) {
        super(titleRes, -1, positiveRes, -1, true);
        this.layoutId = layoutId;
        this.bundle = bundle;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
