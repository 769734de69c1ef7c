/*
 * Stand-in for the maker's window manager (com.huawei.android.view.HwWindowManager). Snapshots of
 * tasks are made by the device's window manager: this stand-in has none.
 */
package com.huawei.android.view;

public class HwWindowManager {
    private HwWindowManager() {
    }

    /** Returns the snapshot of the foreground task, or null when there is none. */
    public static HwTaskSnapshotWrapper getForegroundTaskSnapshotWrapper(boolean isLowResolution) {
        return null;
    }
}
