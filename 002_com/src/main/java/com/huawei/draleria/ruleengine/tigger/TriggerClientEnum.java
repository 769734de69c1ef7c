/*
 * Gives each of the four trigger clients an int code from 1 to 4, which its getClientType returns.
 */
package com.huawei.draleria.ruleengine.tigger;

/**
 * trigger模块类型枚举类
 */
public enum TriggerClientEnum {
    NAVIGATION_STATUS_TRIGGER(1),
    GPS_TRIGGER(2),
    RECOMMEND_CARD_TRIGGER(3),
    TIME_TRIGGER(4);

    private int mValue;

    TriggerClientEnum(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
