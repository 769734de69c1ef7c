/*
 * Stand-in for the smart-home kit's device-added listener (com.huawei.ailife.service.kit.callback).
 */
package com.huawei.ailife.service.kit.callback;

import com.huawei.ailife.service.kit.model.HiLinkDevice;

import java.util.List;

/**
 * Told when devices are added to the user's home.
 */
public interface DeviceAddListener {
    void onDeviceAdd(HiLinkDevice device);

    void onDeviceAdd(List<HiLinkDevice> devices);
}
