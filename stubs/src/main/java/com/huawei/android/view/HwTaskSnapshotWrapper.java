/*
 * Stand-in for the maker's task snapshot holder (com.huawei.android.view.HwTaskSnapshotWrapper).
 */
package com.huawei.android.view;

import android.window.TaskSnapshot;

public class HwTaskSnapshotWrapper {
    private final TaskSnapshot taskSnapshot;

    public HwTaskSnapshotWrapper(TaskSnapshot taskSnapshot) {
        this.taskSnapshot = taskSnapshot;
    }

    public TaskSnapshot getTaskSnapshot() {
        return taskSnapshot;
    }
}
