/*
 * Stand-in for the maker's performance-monitoring SDK: its agent log, handed on to
 * android.util.Log.
 */
package com.huawei.agconnect.apms.log;

import android.util.Log;

/**
 * Agent log.
 */
public class AgentLog {
    private static final String TAG = "APMS";

    public void warn(String message) {
        Log.w(TAG, message);
    }
}
