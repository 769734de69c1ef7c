/*
 * Stand-in for the maker's performance log (com.huawei.android.util.JlogEx): writes to the log.
 */
package com.huawei.android.util;

import android.util.Log;

public class JlogEx {
    private static final String TAG = "JlogEx";

    private JlogEx() {
    }

    /** Logs the event id with its detail. */
    public static int d(int jlogId, String detail) {
        return Log.d(TAG, jlogId + ":" + detail);
    }
}
