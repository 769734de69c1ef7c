/*
 * Wraps Android Log and adds a fixed prefix to every message. Debug and verbose output only appear
 * while LOG_DEBUG is true, and error, info and warn always log. Because debug output is split into
 * 1024-character pieces, long messages are never cut off by the platform's per-entry limit.
 */
package com.huawei.voice.match.util;

import android.util.Log;

public class VoiceLogUtil {
    private static final int LOG_LENGTH_LIMIT = 1024;
    public static Boolean LOG_DEBUG = false;
    private static final String TAG = "VoiceLogUtil->";

    /**
     * Logs nothing if tag or msg is null. For example, 2500 characters give length 2, which logs
     * 0–1024 and 1024–2048 and then the remainder 2048–2500 after the last full chunk. An exact
     * multiple such as 2048 logs no remainder.
     */
    public static void debug(String tag, String msg) {
        if (tag != null && msg != null && LOG_DEBUG.booleanValue()) {
            // Long messages are logged in chunks of LOG_LENGTH_LIMIT characters
            int length = msg.length() / LOG_LENGTH_LIMIT;
            if (length < 1) {
                Log.d(tag, "VoiceLogUtil->" + msg);
                return;
            }
            int i = 0;
            while (i < length) {
                int start = i * LOG_LENGTH_LIMIT;
                i++;
                int end = i * LOG_LENGTH_LIMIT;
                Log.d(tag, "VoiceLogUtil->" + msg.substring(start, end));
                if (i == length && msg.length() % LOG_LENGTH_LIMIT != 0) {
                    Log.d(tag, "VoiceLogUtil->" + msg.substring(end));
                }
            }
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, "VoiceLogUtil->" + msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, "VoiceLogUtil->" + msg);
    }

    public static void setLog2FileSwitch(boolean isLog2File) {
    }

    /**
     * Replaces the shared static flag read by debug and verbose, so the change takes effect for
     * every caller.
     */
    public static void setLogDebug(Boolean isLogDebug) {
        LOG_DEBUG = isLogDebug;
    }

    public static void verbose(String tag, String msg) {
        if (LOG_DEBUG.booleanValue()) {
            Log.v(tag, "VoiceLogUtil->" + msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, "VoiceLogUtil->" + msg);
    }
}
