/*
 * Stand-in for the maker's device-connection SDK (DMSDP): a remote device (the car) as the SDK
 * describes it. Holds what is set on it.
 */
package com.huawei.dmsdpsdk2;

import java.util.HashMap;
import java.util.Map;

/**
 * A device reached through the connection SDK.
 */
public class DMSDPDevice {
    private final String deviceId;
    private final int deviceType;
    private String deviceName;
    private String bluetoothMac;
    private byte[] sessionKey;
    private final Map<Integer, Object> properties = new HashMap<>();

    /**
     * Creates a device.
     *
     * @param deviceId device id
     * @param deviceType device type
     */
    public DMSDPDevice(String deviceId, int deviceType) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getBluetoothMac() {
        return bluetoothMac;
    }

    public void setBluetoothMac(String bluetoothMac) {
        this.bluetoothMac = bluetoothMac;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public Object getProperties(int key) {
        return properties.get(key);
    }

    public void addProperties(int key, Object value) {
        properties.put(key, value);
    }
}
