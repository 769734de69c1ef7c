/*
 * Stand-in for the maker's recent task info (com.huawei.android.app.HwRecentTaskInfoEx).
 */
package com.huawei.android.app;

import android.content.ComponentName;
import android.content.Intent;

public class HwRecentTaskInfoEx {
    /** The task's id. */
    public int taskId;

    private final ComponentName topActivity;
    private final ComponentName origActivity;
    private final ComponentName realActivity;
    private final int displayId;
    private final int windowState;
    private final Intent baseIntent;

    public HwRecentTaskInfoEx(int taskId, ComponentName topActivity, ComponentName origActivity,
            ComponentName realActivity, int displayId, int windowState, Intent baseIntent) {
        this.taskId = taskId;
        this.topActivity = topActivity;
        this.origActivity = origActivity;
        this.realActivity = realActivity;
        this.displayId = displayId;
        this.windowState = windowState;
        this.baseIntent = baseIntent;
    }

    /** Returns the intent that started the task. */
    public Intent getBaseIntent() {
        return baseIntent;
    }

    public ComponentName getTopActivity() {
        return topActivity;
    }

    public ComponentName getOrigActivity() {
        return origActivity;
    }

    public ComponentName getRealActivity() {
        return realActivity;
    }

    public int getDisplayId() {
        return displayId;
    }

    /** Returns the task's windowing mode. */
    public int getWindowState() {
        return windowState;
    }

    /** Tells whether the task has no activity. */
    public boolean isEmpty() {
        return topActivity == null && realActivity == null;
    }
}
