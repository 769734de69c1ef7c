/*
 * Stand-in for the maker's display size helpers (com.huawei.android.view.ExtDisplaySizeUtilEx).
 */
package com.huawei.android.view;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.view.WindowInsets;
import android.view.WindowManager;

public class ExtDisplaySizeUtilEx {
    /** Returns the insets of the display's cut-out and rounded sides. */
    public Rect getDisplaySafeInsets() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return new Rect();
        }
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        WindowInsets insets = wm.getCurrentWindowMetrics().getWindowInsets();
        Insets safe = insets.getInsets(WindowInsets.Type.displayCutout());
        return new Rect(safe.left, safe.top, safe.right, safe.bottom);
    }
}
