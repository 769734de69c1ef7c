/*
 * Stand-in for the maker's toast helpers (com.huawei.android.widget.ToastEx).
 */
package com.huawei.android.widget;

import android.view.WindowManager;
import android.widget.Toast;

public class ToastEx {
    private ToastEx() {
    }

    /** Returns the window layout params of the toast. */
    public static WindowManager.LayoutParams getWindowParams(Toast toast) {
        return toast == null ? null : toast.getWindowParams();
    }
}
