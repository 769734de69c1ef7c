package com.huawei.hicar.mobile.modemanage.inf;

/**
 * 模式切换回调接口
 *
 */
public interface IModeSwitchCallbacks {

    /**
     * 切换到车机
     */
    default void onSwitchToCar() {
    }

    /**
     * 车机已经连接成功
     */
    default void onCarConnected() {
    }

    /**
     * 车机已断开
     */
    default void onCarDisconnected() {
    }

    /**
     * 切回手机
     */
    default void onSwitchBackToPhone() {
    }

    /**
     * 手机重新进入
     */
    default void onPhoneReentry() {
    }

    /**
     * 手机退出
     */
    default void onPhoneExit() {
    }

    /**
     * 手机和车机同时退出
     */
    default void onBothExit() {
    }

    /**
     * 开始手机driving场景
     */
    default void onPhoneDrivingSceneStart() {
    }

    /**
     * 停止手机driving场景
     */
    default void onPhoneDrivingSceneStop() {
    }
}
