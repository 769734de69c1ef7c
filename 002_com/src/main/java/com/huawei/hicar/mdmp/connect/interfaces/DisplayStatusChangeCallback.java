package com.huawei.hicar.mdmp.connect.interfaces;

/**
 * Told when the car's display has stayed paused, or has come back, for longer than the timeout.
 */
public interface DisplayStatusChangeCallback {
    /**
     * The car display has been paused for too long.
     */
    void onDisplayPause();

    /**
     * The car display has been shown again after a pause.
     */
    void onDisplayResume();
}
