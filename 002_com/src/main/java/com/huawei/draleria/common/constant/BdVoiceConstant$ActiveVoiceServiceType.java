/*
 * Numeric codes for the two active voice service types, navigation click as 0 and call click as 1,
 * read via getValue.
 */
package com.huawei.draleria.common.constant;

public enum BdVoiceConstant$ActiveVoiceServiceType {
    /**
     * 服务类型：点击导航
     */
    CLICK_NAVIGATION(0),
    /**
     * 服务类型：点击通话
     */
    CLICK_CALL(1);

    private int mValue;

    BdVoiceConstant$ActiveVoiceServiceType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
