/*
 * Stand-in for the maker's network framework: its log, handed on to android.util.Log.
 */
package com.huawei.hms.framework.common;

import android.util.Log;

/**
 * Framework log.
 */
public final class Logger {
    private Logger() {
    }

    public static void v(String tag, Object message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void w(String tag, Object message) {
        Log.w(tag, String.valueOf(message));
    }
}
