/*
 * Voice state codes: awake is 0 and standby is 1, both returned by getValue.
 */
package com.huawei.draleria.common.constant;

public enum BdVoiceConstant$VoiceState {
    /**
     * 状态 唤醒状态
     */
    WAKE_UP(0),
    /**
     * 状态： 待机状态
     */
    SIGN_OUT(1);

    private int mValue;

    BdVoiceConstant$VoiceState(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
