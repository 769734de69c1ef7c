/*
 * Two voice assistant states, wake-up and sign-out, carrying int codes 0 and 1 through getValue.
 */
package com.huawei.draleria.base.constant;

/**
 * 语音助手状态
 *
 */
public enum BdVoiceConstant$VoiceState {
    WAKE_UP(0), SIGN_OUT(1);

    private int mValue;

    BdVoiceConstant$VoiceState(int mValue) {
        this.mValue = mValue;
    }

    public int getValue() {
        return mValue;
    }
}
