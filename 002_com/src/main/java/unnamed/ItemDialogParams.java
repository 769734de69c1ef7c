package unnamed;

import android.os.Bundle;

import com.huawei.draleria.R;

/**
 * 选项选择对话框参数：标题、确定按钮和选项数据（item_list、item_notice）
 *
 */
public class ItemDialogParams extends BaseDialogParams {
    private final Bundle bundle;

    private ItemDialogParams(int titleRes, int positiveRes, Bundle bundle) {
        super(titleRes, -1, positiveRes, -1);
        this.bundle = bundle;
    }

    @Override
    public BaseDialogInfo toDialogInfo() {
        return new ItemSelectDialogInfo(titleRes, positiveRes, R.layout.dialog_item_select, bundle);
    }

    /**
     * 选项选择对话框参数的Builder
     */
    public static class Builder {
        private int titleRes = -1;

        private int positiveRes = -1;

        private Bundle bundle = new Bundle();

        public Builder setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder setPositiveButtonRes(int positiveRes) {
            this.positiveRes = positiveRes;
            return this;
        }

        public Builder setBundle(Bundle bundle) {
            this.bundle = bundle;
            return this;
        }

        public ItemDialogParams build() {
            return new ItemDialogParams(titleRes, positiveRes, bundle);
        }
    }
}
