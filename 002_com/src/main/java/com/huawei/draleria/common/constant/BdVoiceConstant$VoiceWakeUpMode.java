package com.huawei.draleria.common.constant;

/**
 * Codes are assigned explicitly and need not match declaration order. Never use
 * ordinal() as the mode code.
 */
public enum BdVoiceConstant$VoiceWakeUpMode {
    VOICE_PHONE_WAKE_UP(0),
    CLICK_WAKE_UP(1),
    VOICE_CAR_WAKE_UP(2),
    PUSH_WAKE_UP(3),
    /**
     * 车控空白区域唤醒
     */
    CLICK_BLANK_WAKE_UP(4),
    /**
     * 车控APP区域的唤醒按钮唤醒
     */
    CLICK_APP_WAKE_UP(5),
    /**
     * 退出自然语音唤醒
     */
    QUIT_NATURAL_WAKE_UP(6),
    /**
     * 退出传统语音唤醒
     */
    QUIT_VOICE_WAKE_UP(7),
    QUIT_RADIO_WAKE_UP(8);

    private int mValue;

    BdVoiceConstant$VoiceWakeUpMode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
