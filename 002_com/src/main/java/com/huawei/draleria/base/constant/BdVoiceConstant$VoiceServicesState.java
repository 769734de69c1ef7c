/*
 * Four voice assistant function states with int codes 0 to 3 in declaration order, returned by
 * getValue.
 */
package com.huawei.draleria.base.constant;

/**
 * 语音助手功能状态
 *
 */
public enum BdVoiceConstant$VoiceServicesState {
    AUTO_CONTROL(0),
    NAVIGATION(1),
    MUSIC(2),
    CALL(3);

    private int mValue;

    BdVoiceConstant$VoiceServicesState(int mValue) {
        this.mValue = mValue;
    }

    public int getValue() {
        return mValue;
    }
}
