/*
 * Gives each phone card type a fixed integer priority, read through getValue. Park cards have two
 * entries, 400 and 99, and INVALID_VALUE holds -1.
 */
package com.huawei.draleria.mobile.split.cardview;

/**
 * 卡片优先级枚举
 *
 */
public enum CardPriorityEnum {
    INVALID_VALUE(-1),
    SMALL_MEDIA_CARD_PRIORITY(100),
    SMALL_PAYMENT_CARD_PRIORITY(200),
    SMALL_CONTACT_CARD_PRIORITY(300),
    SMALL_PARK_CARD_DEFAULT_PRIORITY(400),
    //部分泊车卡片有优先级
    SMALL_PARK_CARD_VALID_PRIORITY(99),
    //默认天气卡片优先级最低，其他卡片有优先级
    SMALL_WEATHER_CARD_PRIORITY(500),

    SMALL_CONNECT_CARD_PRIORITY(98);

    private final int mPriority;

    CardPriorityEnum(int priority) {
        mPriority = priority;
    }

    public int getValue() {
        return mPriority;
    }
}
