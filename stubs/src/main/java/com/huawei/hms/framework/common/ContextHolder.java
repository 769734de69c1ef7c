/*
 * Stand-in for the maker's network framework: holds the application context.
 */
package com.huawei.hms.framework.common;

import android.app.ActivityThread;
import android.content.Context;

/**
 * The framework's context.
 */
public final class ContextHolder {
    private static volatile Context appContext;

    private ContextHolder() {
    }

    /**
     * Sets the context.
     *
     * @param context any context of the app
     */
    public static void setAppContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }
    }

    /**
     * The context set last, else the running application.
     *
     * @return the context
     */
    public static Context getResourceContext() {
        Context context = appContext;
        return context != null ? context : ActivityThread.currentApplication();
    }
}
