/*
 * Receives tip button presses together with the check box state.
 */
package com.huawei.draleria.launcher.mapwindowcard;

public interface TipViewCallBack {
    void onTipConfirmClick(boolean isChecked);

    void onTipCancelClick(boolean isChecked);
}
