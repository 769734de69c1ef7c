package com.huawei.draleria.base.entity;

/** Voice wake-up mode: car or phone */
public enum WakeupMode {
    /** Car wake-up mode */
    CAR_MODE,

    /** Phone wake-up mode */
    PHONE_MODE
}
