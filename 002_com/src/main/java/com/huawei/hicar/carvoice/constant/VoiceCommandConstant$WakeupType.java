package com.huawei.hicar.carvoice.constant;

/**
 * voice service support wake up type
 */
public @interface VoiceCommandConstant$WakeupType {
    /**
     * voice wakeup hotword
     */
    String HOT_WORD = "hotWord";

    /**
     * voice wakeup
     */
    String VOICE = "voice";

    /**
     * button press
     */
    String BUTTON_PRESS = "buttonPress";
}
