/*
 * Lists how the hotel list screen is entered, tying each way to a fixed int code: 0, 1 or 2.
 */
package com.huawei.draleria.externalapps.travel.life.model.bean;

/**
 * 跳转酒店列表页面方式枚举类
 *
 */
public enum RecommendListActivityEntryType {
    NORMAL_ENTRY(0), RECOMMEND_CARD(1), FILTRATE_ACTIVITY(2);

    private int mValue;

    RecommendListActivityEntryType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
