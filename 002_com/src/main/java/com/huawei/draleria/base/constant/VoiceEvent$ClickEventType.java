/*
 * Declares four int codes, one to four, for reply broadcast types.
 */
package com.huawei.draleria.base.constant;

/**
 * 点击语音时，回复播报的类型
 */
public @interface VoiceEvent$ClickEventType {
    int VOICE_NAVIGATION = 1;

    int VOICE_CALL = 2;

    int CLICK_NAVIGATION = 3;

    int CLICK_CALL = 4;
}
