package com.huawei.draleria.common;

/**
 * 引导列表内容
 *
 */
public enum UserActionsEnum$SettingItem {
    /**
     * 引导提示：打开蓝牙自动连接
     */
    BLUETOOTH_AUTO(0),

    /**
     * 引导列表：地图
     */
    MAP_OPEN(1),

    /**
     * 引导列表：语音唤醒
     */
    VOICE_NOT_AWAKE(2),

    /**
     * 引导列表：车辆状态
     */
    STOP_CAR(3),

    /**
     * 引导列表：电子眼
     */
    ELECTRONIC_EYE(4),

    /**
     * 引导列表：功能推荐
     */
    RECOMMEND_SERVICE(5),

    /**
     * 引导列表：悬浮导航
     */
    FLOATED_NAVIGATION(6);

    /**
     * Values run 0 to 6 in declaration order. Read them through getValue, not ordinal().
     */
    private int mValue;

    UserActionsEnum$SettingItem(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
