/*
 * Stand-in for the setup wizard library's system bar helper (com.android.setupwizardlib.util.SystemBarHelper),
 * under the short names that the callers use.
 */
package com.android.setupwizardlib.util;

import android.view.View;
import android.view.Window;

public class SystemBarHelper {
    private static final int HIDE_NAVIGATION_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private SystemBarHelper() {
    }

    /** Hides the navigation bar of the window, as the setup wizard does. */
    public static void a(Window window) {
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | HIDE_NAVIGATION_FLAGS);
    }

    /** Hides the back button of the window's navigation bar. */
    public static void e(Window window) {
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | 0x00400000);
    }
}
