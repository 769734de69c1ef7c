package com.huawei.ids.pdk.util;

import android.util.Log;

/**
 * The data service's log: every tag gets the prefix "IDS_".
 */
public class IdsLog {
    private static final String TAG_PREFIX = "IDS_";

    private IdsLog() {
    }

    /**
     * debug log, written only when the tag, or the shared prefix for all tags, is loggable at DEBUG
     *
     * @param tag tag
     * @param msg message
     */
    public static void d(String tag, String msg) {
        String fullTag = TAG_PREFIX + tag;
        if (Log.isLoggable(fullTag, Log.DEBUG) || Log.isLoggable(TAG_PREFIX, Log.DEBUG)) {
            Log.d(fullTag, msg);
        }
    }

    /**
     * info log
     *
     * @param tag tag
     * @param msg message
     */
    public static void i(String tag, String msg) {
        Log.i(TAG_PREFIX + tag, msg);
    }

    /**
     * warn log
     *
     * @param tag tag
     * @param msg message
     */
    public static void w(String tag, String msg) {
        Log.w(TAG_PREFIX + tag, msg);
    }

    /**
     * error log
     *
     * @param tag tag
     * @param msg message
     */
    public static void e(String tag, String msg) {
        Log.e(TAG_PREFIX + tag, msg);
    }
}
