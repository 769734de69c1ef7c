/*
 * Numeric codes for voice service states: wake-free control 0, automatic navigation 1, automatic
 * playback 2, automatic answering 3, each exposed by getValue.
 */
package com.huawei.draleria.common.constant;

public enum BdVoiceConstant$VoiceServicesState {
    /**
     * 服务状态：免唤醒
     */
    AUTO_CONTROL(0),
    /**
     * 服务状态：自动导航
     */
    NAVIGATION(1),
    /**
     * 服务状态：自动播放
     */
    MUSIC(2),
    /**
     * 服务状态：自动接听
     */
    CALL(3);

    private int mValue;

    BdVoiceConstant$VoiceServicesState(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
