/*
 * Gives each data client an int ID from 1 to 5; trigger clients post these IDs to the rule engine.
 */
package com.huawei.draleria.ruleengine.data.common;

/**
 * 数据客户端枚举类型
 */
public enum DataClientEnum {
    HOME_DISTANCE_CLIENT(1),
    CURRENT_TIME_CLIENT(2),
    NAVIGATION_STATUS_CLIENT(3),
    DESTINATION_DISTANCE_CLIENT(4),
    RECOMMEND_CARD_CLIENT(5);

    private int mValue;

    DataClientEnum(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
