/*
 * Stand-in for the maker's status bar helpers (com.huawei.android.app.StatusBarManagerEx).
 */
package com.huawei.android.app;

import android.app.StatusBarManager;
import android.content.Context;

public class StatusBarManagerEx {
    private StatusBarManagerEx() {
    }

    /** Collapses the notification and quick settings panels. */
    public static void collapsePanels(Context context) {
        StatusBarManager manager = (StatusBarManager) context.getSystemService(Context.STATUS_BAR_SERVICE);
        if (manager != null) {
            manager.collapsePanels();
        }
    }
}
