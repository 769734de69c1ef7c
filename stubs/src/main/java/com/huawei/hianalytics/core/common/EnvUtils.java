/*
 * Stand-in for the maker's analytics SDK: the application it runs in.
 */
package com.huawei.hianalytics.core.common;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Environment of the SDK.
 */
public final class EnvUtils {
    private EnvUtils() {
    }

    /**
     * The running application.
     *
     * @return its context
     */
    public static Context getAppContext() {
        return ActivityThread.currentApplication();
    }
}
