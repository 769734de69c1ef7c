/*
 * Stand-in for the smart-home kit's device-deleted listener (com.huawei.ailife.service.kit.callback).
 */
package com.huawei.ailife.service.kit.callback;

/**
 * Told when a device is removed from the user's home.
 */
public interface DeviceDeleteListener {
    void onDeviceDelete(String deviceId);
}
