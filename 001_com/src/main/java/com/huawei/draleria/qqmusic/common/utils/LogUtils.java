/*
 * Sends plugin log messages to android.util.Log under a shared tag prefix. Info and warn output is
 * gated by a flag that is set once when the class loads. Short tags are joined to the prefix to
 * form the log tag, while long or null tags go into the message under the bare tag.
 */
package com.huawei.draleria.qqmusic.common.utils;

import android.util.Log;

/**
 * LogUtils
 *
 */
public class LogUtils {
    public static final String TAG = "QQMusicPlugin";

    public static final String TAG_PREFIX = TAG + ":";

    /**
     * Tags of up to 17 characters become the log tag; for example, "GsonUtil " gives
     * "QQMusicPlugin:GsonUtil ". Longer tags are put in front of the message instead.
     */
    public static final int DEFAULT_TAG_LENGTH = 18;

    public static boolean sIsInfoLoggable = true;

    static {
        try {
            // Evaluated once per process. If the check throws, the flag stays true, so info and
            // warn output stays on.
            sIsInfoLoggable = Log.isLoggable(TAG, Log.INFO);
            Log.i(TAG, " sIsInfoLoggable:" + sIsInfoLoggable);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "LogHelper.init has occur IllegalArgumentException");
        }
    }

    /**
     * Errors are logged whatever the value of sIsInfoLoggable.
     */
    public static void error(String tag, String msg) {
        if (tag != null && tag.length() < DEFAULT_TAG_LENGTH) {
            Log.e(TAG_PREFIX + tag, msg);
        } else {
            Log.e(TAG, tag + msg);
        }
    }

    public static void info(String tag, String msg) {
        if (!sIsInfoLoggable) {
            return;
        }
        if (tag != null && tag.length() < DEFAULT_TAG_LENGTH) {
            Log.i(TAG_PREFIX + tag, msg);
        } else {
            Log.i(TAG, tag + msg);
        }
    }

    public static void warn(String tag, String msg) {
        // Warnings share the info flag, so turning info off also silences warn.
        if (!sIsInfoLoggable) {
            return;
        }
        if (tag != null && tag.length() < DEFAULT_TAG_LENGTH) {
            Log.w(TAG_PREFIX + tag, msg);
        } else {
            Log.w(TAG, tag + msg);
        }
    }
}
