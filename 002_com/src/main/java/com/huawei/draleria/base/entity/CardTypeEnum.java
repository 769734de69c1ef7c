/*
 * Lists the card kinds, each bound to an explicit integer code from 0 to 11.
 */
package com.huawei.draleria.base.entity;

public enum CardTypeEnum {
    /**
     * 普通卡片
     */
    CARD_TYPE_NORMAL(0),
    /**
     * 导航进行中卡片
     */
    CARD_TYPE_ONGOING_NAVI(1),
    /**
     * 媒体进行中卡片
     */
    CARD_TYPE_ONGOING_MEDIA(2),
    /*
     * 通话进行中卡片
     */
    CARD_TYPE_ONGOING_CALL(3),
    /**
     * 三方应用通知卡片
     */
    CARD_TYPE_ONGOING_OTHER(4),

    /**
     * 信息卡片
     */
    CARD_TYPE_HW_MESSAGING(5),

    /**
     * 智联卡片
     */
    CARD_TYPE_HW_INTELLIGENCE(6),

    CARD_TYPE_HW_SMART_HOME(7),

    /**
     * 推荐应用卡片
     */
    CARD_TYPE_RECOMMEND_APP(8),

    CARD_TYPE_WEATHER_APP(9),

    CARD_TYPE_MAP_IDLE_ROAD(10),

    CARD_TYPE_EDIT(11);

    /**
     * The explicit code returned by getValue; it stays the same if the constants are reordered,
     * unlike ordinal.
     */
    private int value;

    CardTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
