/*
 * Audio output devices, each with a fixed int value from 0 to 3 that AudioChangeController logs.
 */
package com.huawei.draleria.common.audio;

/**
 * 音频设备类型
 *
 */
public enum AudioDeviceType {
    DEVICE_CAR(0),
    DEVICE_BLUETOOTH(1),
    DEVICE_PHONE(2),
    DEVICE_PHONE_SPEAKER(3);

    private int mValue;

    AudioDeviceType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
