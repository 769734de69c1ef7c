package com.huawei.draleria.base.listener;

/**
 * IModeSwitchCallbacks
 *
 */
public interface IModeSwitchCallbacks {

    /**
     * 切换到车机时的回调
     */
    default void onSwitchToCar() {

    }

    /**
     * 切换回手机时的回调
     */
    default void onSwitchBackToPhone() {

    }

    /**
     * 车机连接时的回调
     */
    default void onCarConnected() {

    }

    /**
     * 车机断连时的回调
     */
    default void onCarDisconnected() {

    }

    /**
     * 手机和车机均退出时的回调
     */
    default void onBothExit() {

    }

    /**
     * 手机退出时的回调
     */
    default void onPhoneExit() {

    }

    /**
     * 手机重新进入时的回调
     */
    default void onPhoneReentry() {

    }

    /**
     * 手机端的驾驶场景启动回调
     */
    default void onPhoneDrivingSceneStart() {

    }

    /**
     * 手机端的驾驶场景停止回调
     */
    default void onPhoneDrivingSceneStop() {

    }

}
