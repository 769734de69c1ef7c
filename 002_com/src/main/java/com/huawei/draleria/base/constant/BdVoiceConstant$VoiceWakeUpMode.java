/*
 * Nine voice wake-up modes, including phone, car, click, push and quit variants, each carrying an
 * int code from 0 to 8 in declaration order, returned by getValue.
 */
package com.huawei.draleria.base.constant;

/**
 * 车机语音唤醒方式
 *
 */
public enum BdVoiceConstant$VoiceWakeUpMode {
    VOICE_PHONE_WAKE_UP(0),
    CLICK_WAKE_UP(1),
    VOICE_CAR_WAKE_UP(2),
    PUSH_WAKE_UP(3),
    CLICK_BLANK_WAKE_UP(4),
    CLICK_APP_WAKE_UP(5),
    QUIT_NATURAL_WAKE_UP(6),
    QUIT_VOICE_WAKE_UP(7),
    QUIT_RADIO_WAKE_UP(8);

    private int mValue;

    BdVoiceConstant$VoiceWakeUpMode(int mValue) {
        this.mValue = mValue;
    }

    public int getValue() {
        return mValue;
    }

}
