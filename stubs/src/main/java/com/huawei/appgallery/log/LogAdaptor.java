/*
 * Stand-in for the maker's app store log library: a module log, handed on to android.util.Log
 * with the module name before each tag.
 */
package com.huawei.appgallery.log;

import android.util.Log;

/**
 * A module's log.
 */
public class LogAdaptor {
    private final String module;
    private final int level;

    /**
     * Creates the log.
     *
     * @param module module name
     * @param level lowest level written: 0 debug, 1 info, 2 warning, 3 error
     */
    public LogAdaptor(String module, int level) {
        this.module = module;
        this.level = level;
    }

    public void i(String tag, String message) {
        if (level <= 1) {
            Log.i(module + "_" + tag, message);
        }
    }

    public void w(String tag, String message) {
        if (level <= 2) {
            Log.w(module + "_" + tag, message);
        }
    }

    public void e(String tag, String message) {
        Log.e(module + "_" + tag, message);
    }

    public void e(String tag, String message, Throwable throwable) {
        Log.e(module + "_" + tag, message, throwable);
    }
}
