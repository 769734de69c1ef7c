/*
 * Dialog callbacks for button clicks, checkbox toggles, cancel and dismiss, each with an empty
 * default so implementers override only the events they need.
 */
package com.huawei.draleria.base.listener;

import android.os.Bundle;

public interface DialogCallback {
    default void onButtonClick(String buttonName, boolean isDialogCancel, Bundle bundle) {
    }

    default void onCheckedChanged(boolean isChecked, Bundle bundle) {
    }

    default void onDialogCancel(Bundle bundle) {
    }

    default void onDialogDismiss(String buttonName, boolean isDialogCancel, String extraInfo) {
    }
}
