/*
 * Stand-in for the maker's audio device info (com.huawei.android.media.AudioDeviceInfoEx).
 */
package com.huawei.android.media;

import android.media.AudioDeviceInfo;

public class AudioDeviceInfoEx {
    private final int type;
    private final String address;
    private final String productName;

    public AudioDeviceInfoEx(int type, String address, String productName) {
        this.type = type;
        this.address = address;
        this.productName = productName;
    }

    static AudioDeviceInfoEx of(AudioDeviceInfo info) {
        CharSequence name = info.getProductName();
        return new AudioDeviceInfoEx(info.getType(), info.getAddress(), name == null ? "" : name.toString());
    }

    /** Returns the device type, one of AudioDeviceInfo.TYPE_*. */
    public int getType() {
        return type;
    }

    /** Returns the device type, one of AudioDeviceInfo.TYPE_*. */
    public int getDeviceType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public String getProductName() {
        return productName;
    }
}
