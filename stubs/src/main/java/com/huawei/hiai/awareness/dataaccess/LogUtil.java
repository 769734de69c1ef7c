/*
 * Stand-in for the maker's context-awareness SDK: its log helper.
 */
package com.huawei.hiai.awareness.dataaccess;

import android.util.Log;

/**
 * Logs through android.util.Log.
 */
public final class LogUtil {
    private LogUtil() {
    }

    /**
     * Logs at info level.
     *
     * @param tag the tag
     * @param msg the message
     */
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
