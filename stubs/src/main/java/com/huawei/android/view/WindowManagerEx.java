/*
 * Stand-in for the maker's window manager extension (com.huawei.android.view.WindowManagerEx).
 */
package com.huawei.android.view;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

public class WindowManagerEx {
    private static final Map<View, Integer> BLUR_MODES = new WeakHashMap<>();

    private WindowManagerEx() {
    }

    /** Tells whether windows can blur what is behind them. */
    public static boolean getBlurFeatureEnabled() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return false;
        }
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return wm != null && wm.isCrossWindowBlurEnabled();
    }

    /** Sets the blur mode of the view. */
    public static void setBlurMode(View view, int mode) {
        if (view == null) {
            return;
        }
        synchronized (BLUR_MODES) {
            BLUR_MODES.put(view, mode);
        }
    }

    /** The window layout extension. */
    public static class LayoutParamsEx extends com.huawei.android.view.LayoutParamsEx {
        public LayoutParamsEx(WindowManager.LayoutParams params) {
            super(params);
        }

        /** Returns the curved sides of the display from the insets: the system bars' and cut-out's insets. */
        public static DisplaySideRegionEx getDisplaySideRegion(WindowInsets insets) {
            if (insets == null) {
                return null;
            }
            Insets sides = insets.getInsets(WindowInsets.Type.displayCutout());
            if (sides.left == 0 && sides.right == 0) {
                return null;
            }
            return new DisplaySideRegionEx(new Rect(sides.left, sides.top, sides.right, sides.bottom));
        }
    }
}
