package com.huawei.hicar.common.safedrive;

/**
 * Callback for safe drive restriction info change.
 *
 */
public interface SafeDriveRestrictionInfoCallback {
    /**
     * Callback when disable keyboard input status change. if true, means disable keyboard input.
     * otherwise enable it.
     *
     * @param disable true if need disable keyboard, otherwise false
     */
    void onDisableKeyBoardInputChange(boolean disable);
}
