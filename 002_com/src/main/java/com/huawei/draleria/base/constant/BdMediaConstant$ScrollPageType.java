/*
 * Names three media list page kinds, each carrying an int code from 0 to 2 that getValue returns.
 */
package com.huawei.draleria.base.constant;

/**
 * 媒体列表页面滑动页类型
 *
 */
public enum BdMediaConstant$ScrollPageType {
    MEDIA_HOME_PAGE(0), MEDIA_DETAILS_PAGE(1), MEDIA_PLAYING_LIST_PAGE(2);

    private int mValue;

    BdMediaConstant$ScrollPageType(int mValue) {
        this.mValue = mValue;
    }

    public int getValue() {
        return mValue;
    }
}
