package com.huawei.draleria.common;

import android.app.AlertDialog;

import app.util3.DraleRiaLog;

/**
 * Layout helpers of the phone's screens.
 */
public final class LayoutUtils {
    private static final String TAG = "LayoutUtils ";

    private LayoutUtils() {
    }

    /**
     * Gives a prompt dialog the style of the app's prompts: it closes only by its buttons or back,
     * not by a touch outside it.
     *
     * @param dialog the dialog, may be null
     */
    public static void setDialogStyle(AlertDialog dialog) {
        if (dialog == null) {
            DraleRiaLog.warn(TAG, "dialog is null");
            return;
        }
        dialog.setCanceledOnTouchOutside(false);
    }
}
