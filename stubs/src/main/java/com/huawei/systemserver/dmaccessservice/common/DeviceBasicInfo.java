/*
 * Stand-in for the maker's device-manager service: a trusted device as it lists it.
 */
package com.huawei.systemserver.dmaccessservice.common;

/**
 * A trusted device.
 */
public class DeviceBasicInfo {
    private final String deviceId;
    private final String deviceName;
    private final DeviceType deviceType;

    public DeviceBasicInfo(String deviceId, String deviceName, DeviceType deviceType) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * Kinds of device.
     */
    public enum DeviceType {
        UNKNOWN,
        PHONE,
        TABLET,
        CAR
    }
}
