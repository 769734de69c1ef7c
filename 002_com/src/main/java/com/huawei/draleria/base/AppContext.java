/*
 * Holds one process-wide Context; setAppContext keeps the first non-null value it gets, and
 * releaseResources resets the car display.
 */
package com.huawei.draleria.base;

import android.content.Context;

import app.util3.CarDisplayWrapperUtils;

public class AppContext {
    private static Context context;

    public static synchronized void setAppContext(Context applicationContext) {
        if (context == null) {
            context = applicationContext;
        }
    }

    public static synchronized void releaseResources() {
        CarDisplayWrapperUtils.resetDisplay();
    }

    public static Context getAppContext() {
        return context;
    }
}
