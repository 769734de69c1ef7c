package com.huawei.draleria.base.listener;

/**
 * Activity window finish call back
 *
 */
public interface ActivityFinishCallback {

    /**
     * Finish current window
     */
    void finishActivity();

    /**
     * Hide current window
     */
    default void hideActivity() {
        // do nothing
    }
}
