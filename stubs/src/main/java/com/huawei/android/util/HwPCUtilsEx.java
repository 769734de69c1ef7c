/*
 * Stand-in for the maker's projection-mode helpers (com.huawei.android.util.HwPCUtilsEx): the
 * window types of the projected screen's overlays, and the id of the display that is cast to.
 */
package com.huawei.android.util;

import android.app.WindowConfiguration;
import android.view.WindowManager;

public class HwPCUtilsEx {
    private static volatile int sPcDisplayId = -1;

    private HwPCUtilsEx() {
    }

    /** Returns the window type of light overlays on the projected screen. */
    public static int getTypeLightDraw() {
        return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    /** Returns the window type of launcher-like windows on the projected screen. */
    public static int getTypeLauncherLike() {
        return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    /** Sets the id of the display that is cast to; -1 when none is. */
    public static void setPCDisplayID(int displayId) {
        sPcDisplayId = displayId;
    }

    /** Tells whether a display is being cast to. */
    public static boolean isDraleRiaCastMode() {
        return sPcDisplayId != -1;
    }

    /** Tells whether the window state is full screen. */
    public static boolean isLayoutFullscreen(int windowState) {
        return windowState == WindowConfiguration.WINDOWING_MODE_FULLSCREEN;
    }
}
