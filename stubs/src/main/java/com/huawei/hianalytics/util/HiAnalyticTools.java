/*
 * Stand-in for the maker's analytics SDK, an analytics service that is not rebuilt: switches its
 * log output on.
 */
package com.huawei.hianalytics.util;

import android.content.Context;

/**
 * Analytics tools.
 */
public final class HiAnalyticTools {
    private static volatile boolean logEnabled;

    private HiAnalyticTools() {
    }

    public static void enableLog(Context context) {
        logEnabled = true;
    }

}
