/*
 * Groups five wake-up method names as string constants declared inside an annotation type.
 */
package com.huawei.draleria.base.constant;

/**
 * 唤醒方式
 */
public @interface VoiceCommandConstant$WakeupType {
    String BUTTON_PRESS = "buttonPress";

    String HOT_WORD = "hotWord";

    String SURFACE_CLICK = "surfaceClick";

    String TEXT_INPUT = "textInput";

    String VOICE = "voice";
}
