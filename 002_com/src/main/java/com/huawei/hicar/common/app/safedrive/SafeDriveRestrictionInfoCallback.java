package com.huawei.hicar.common.app.safedrive;

/**
 * 驾驶安全功能回调
 *
 */
public interface SafeDriveRestrictionInfoCallback {
    /**
     * 当前是否禁止使用键盘输入发生变更回调
     *
     * @param isDisableUse true 禁止键盘输入 false 启用键盘输入
     */
    void onDisableKeyBoardInputChange(boolean isDisableUse);
}
