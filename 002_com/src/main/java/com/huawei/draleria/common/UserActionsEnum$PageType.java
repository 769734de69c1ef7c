/*
 * Two tab pages with fixed codes 0 and 1, returned by getValue.
 */
package com.huawei.draleria.common;

/**
 * 页面ID
 *
 */
public enum UserActionsEnum$PageType {
    /**
     * 行+
     */
    DRIVE_TAB(0),

    /**
     * 我的
     */
    MINE_TAB(1);

    private int mValue;

    UserActionsEnum$PageType(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
