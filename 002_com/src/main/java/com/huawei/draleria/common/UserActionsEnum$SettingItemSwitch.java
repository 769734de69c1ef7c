/*
 * Turn-on and turn-off switch actions, coded 0 and 1 in that order and read through getValue.
 */
package com.huawei.draleria.common;

/**
 * 操作
 *
 */
public enum UserActionsEnum$SettingItemSwitch {
    /**
     * 操作列表：打开
     */
    TURN_ON(0),

    /**
     * 操作列表：关闭
     */
    TURN_OFF(1);

    private int mValue;

    UserActionsEnum$SettingItemSwitch(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
