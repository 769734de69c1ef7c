package com.huawei.draleria.base.listener;

/**
 * Device ai state listener
 *
 */
public interface DeviceAiStateListener {

    /**
     * Device ai on
     */
    void onDeviceAiOn();

    /**
     * Device ai off
     */
    default void onDeviceAiOff() {
        // default do nothing
    }

    /**
     * Multi round dialog
     */
    default void onMultiRoundDialog() {
        // default do nothing
    }

    /**
     * Checked confirm dialog
     *
     * @param needNavigation if need navigation
     */
    default void onCheckedConfirm(boolean needNavigation) {
        // default do nothing
    }
}
