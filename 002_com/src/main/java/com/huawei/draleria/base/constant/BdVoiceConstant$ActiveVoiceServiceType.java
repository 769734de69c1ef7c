/*
 * Two voice service types, navigation click and call click, with int codes 0 and 1 from getValue.
 */
package com.huawei.draleria.base.constant;

/**
 * 语音服务类型
 *
 */
public enum BdVoiceConstant$ActiveVoiceServiceType {
    CLICK_NAVIGATION(0), CLICK_CALL(1);

    private int mValue;

    BdVoiceConstant$ActiveVoiceServiceType(int mValue) {
        this.mValue = mValue;
    }

    public int getValue() {
        return mValue;
    }
}
