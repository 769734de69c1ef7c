/*
 * Stand-in for the maker's device-manager service: trusted devices coming and going.
 */
package com.huawei.hwdevicemanager;

import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

/**
 * Device state callback.
 */
public interface IDeviceStateCallback {
    void onDeviceOnline(DeviceBasicInfo deviceInfo);

    void onDeviceOffline(DeviceBasicInfo deviceInfo);
}
