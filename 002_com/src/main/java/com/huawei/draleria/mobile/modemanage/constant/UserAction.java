package com.huawei.draleria.mobile.modemanage.constant;

/**
 * 定义触发状态机切换的用户事件
 *
 */
public enum UserAction {
    /**
     * 用户打开手机应用  不区分車机投屏和驾驶模式
     */
    START_PHONE_APP,
    /**
     * 用户关闭手机应用
     */
    STOP_PHONE_APP,
    /**
     * 车机连接
     */
    CAR_CONNECT,
    /**
     * 车机断开连接
     */
    CAR_DISCONNECT,
}
