package com.huawei.hicar.carvoice.constant;

/**
 * click event type
 */
public @interface VoiceEvent$ClickEventType {
    /**
     * common
     */
    int COMMON_EVENT = 0;

    /**
     * voice navigation event
     */
    int VOICE_NAVIGATION = 1;

    /**
     * voice call event
     */
    int VOICE_CALL = 2;

    /**
     * click navigation event
     */
    int CLICK_NAVIGATION = 3;

    /**
     * click call event
     */
    int CLICK_CALL = 4;
}
