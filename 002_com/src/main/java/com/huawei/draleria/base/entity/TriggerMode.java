package com.huawei.draleria.base.entity;

/** Voice Trigger Mode: Trigger mode */
public enum TriggerMode {
    /** Click trigger mode */
    CLICK_MODE,

    /** Voice wake-up mode */
    VOICE_MODE,
}
