/*
 * Stand-in for the maker's analytics SDK: its log, handed on to android.util.Log. The s- forms
 * hide nothing here: they log as the plain forms do.
 */
package com.huawei.hianalytics.core.log;

import android.util.Log;

import java.util.Locale;

/**
 * Analytics log.
 */
public final class HiLog {
    private HiLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Logs an error formatted with arguments.
     *
     * @param tag tag
     * @param format format, as String.format takes it
     * @param args arguments
     */
    public static void e(String tag, String format, Object... args) {
        Log.e(tag, String.format(Locale.ROOT, format, args));
    }

    public static void si(String tag, String message) {
        Log.i(tag, message);
    }

    public static void sw(String tag, String message) {
        Log.w(tag, message);
    }
}
