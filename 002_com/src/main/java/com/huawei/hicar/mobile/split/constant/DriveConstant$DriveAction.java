package com.huawei.hicar.mobile.split.constant;

/**
 * Drive state action
 */
public enum DriveConstant$DriveAction {
    /**
     * Launch action
     */
    LAUNCH,
    /**
     * Init action
     */
    INIT,
    /**
     * Screen height change action
     */
    SCREEN_HEIGHT_CHANGE,
    /**
     * Window change action
     */
    WINDOW_CHANGE,
    /**
     * Back press action
     */
    BACK_PRESSED,
    /**
     * App open action
     */
    APP_OPEN,
    /**
     * Connected to car action
     */
    CONNECTED_TO_CAR
}
