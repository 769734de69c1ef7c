package com.huawei.draleria.common.changeaudio;

/**
 * Types of audio devices
 *
 */
public enum AudioDeviceType {
    /**
     * Audio device is car
     */
    DEVICE_CAR(0),
    /**
     * Audio device is bluetooth
     */
    DEVICE_BLUETOOTH(1),
    /**
     * Audio device is mobile phone
     */
    DEVICE_PHONE(2),
    /**
     * Audio device is speaker on mobile phone
     */
    DEVICE_PHONE_SPEAKER(3);

    /**
     * The values are explicit and are what setDeviceType logs, so reordering the constants does
     * not change them.
     */
    private int mValue;

    /**
     * Get value for device type
     *
     * @return value
     */
    public int getValue() {
        return mValue;
    }

    AudioDeviceType(int value) {
        this.mValue = value;
    }
}
