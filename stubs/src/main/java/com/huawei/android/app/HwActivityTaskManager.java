/*
 * Stand-in for the maker's task manager (com.huawei.android.app.HwActivityTaskManager). Task
 * snapshots are made by the device's window manager: this stand-in has none.
 */
package com.huawei.android.app;

import android.window.TaskSnapshot;

public class HwActivityTaskManager {
    private HwActivityTaskManager() {
    }

    /** Returns the snapshot of the task, or null when there is none. */
    public static TaskSnapshot getTaskSnapshot(int taskId, boolean isLowResolution) {
        return null;
    }
}
