/*
 * Enumerates the split-screen drive states; each constant carries an int from 0 to 8 in
 * declaration order, read through getValue.
 */
package com.huawei.hicar.mobile.split.constant;

/**
 * drive state
 */
public enum DriveConstant$DriveState {
    /**
     * CARD_SPLIT_STATE
     */
    CARD_SPLIT_STATE(0),
    /**
     * APP_SPLIT_STATE
     */
    APP_SPLIT_STATE(1),
    /**
     * MORE_DOCK_STATE
     */
    MORE_DOCK_STATE(2),
    /**
     * SETTING_STATE
     */
    SETTING_STATE(3),
    /**
     * DOWNLOAD_CARD_STATE
     */
    DOWNLOAD_CARD_STATE(4),
    /**
     * DOWNLOAD_APP_STATE
     */
    DOWNLOAD_APP_STATE(5),
    /**
     * ABOUT_STATE
     */
    ABOUT_STATE(6),
    /**
     * PERMISSION_STATE
     */
    PERMISSION_STATE(7),
    /**
     * JUMP_EXTERNAL_STATE
     */
    JUMP_EXTERNAL_STATE(8);

    /**
     * Set only by the constructor; for every constant here it equals the constant's ordinal.
     */
    private int mState;

    DriveConstant$DriveState(int state) {
        this.mState = state;
    }

    /**
     * get drive state
     *
     * @return int
     */
    public int getValue() {
        return mState;
    }
}
