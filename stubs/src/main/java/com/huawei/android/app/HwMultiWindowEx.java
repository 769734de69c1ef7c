/*
 * Stand-in for the maker's multi-window helpers (com.huawei.android.app.HwMultiWindowEx).
 */
package com.huawei.android.app;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.WindowConfiguration;
import android.content.Context;

import java.util.List;

public class HwMultiWindowEx {
    private HwMultiWindowEx() {
    }

    /** Tells whether the top task of this app runs in a multi-window mode. */
    public static boolean isInMultiWindowMode() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        int mode = tasks.get(0).getTaskInfo().configuration.windowConfiguration.getWindowingMode();
        return mode == WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW
                || mode == WindowConfiguration.WINDOWING_MODE_FREEFORM;
    }
}
