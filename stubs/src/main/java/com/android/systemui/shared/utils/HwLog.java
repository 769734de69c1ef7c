/*
 * Stand-in for the system UI shared library's log (com.android.systemui.shared.utils.HwLog): writes to the platform
 * log.
 */
package com.android.systemui.shared.utils;

import android.util.Log;

public class HwLog {
    private HwLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
