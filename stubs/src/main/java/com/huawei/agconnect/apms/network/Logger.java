/*
 * Stand-in for the maker's performance-monitoring SDK: its network log, handed on to
 * android.util.Log.
 */
package com.huawei.agconnect.apms.network;

import android.util.Log;

/**
 * Network log.
 */
public class Logger {
    private static final String TAG = "APMS-network";

    public void error(String message) {
        Log.e(TAG, message);
    }
}
