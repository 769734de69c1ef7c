/*
 * Stand-in for the smart-home kit's device description (com.huawei.ailife.service.kit.model.HiLinkDeviceInfo).
 */
package com.huawei.ailife.service.kit.model;

/**
 * What the smart-home service knows of a device.
 */
public class HiLinkDeviceInfo {
    private final String deviceId;

    private final String deviceType;

    private final String productId;

    private final String deviceName;

    private final String deviceIconUrl;

    public HiLinkDeviceInfo(String deviceId, String deviceType, String productId, String deviceName,
            String deviceIconUrl) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.productId = productId;
        this.deviceName = deviceName;
        this.deviceIconUrl = deviceIconUrl;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceIconUrl() {
        return deviceIconUrl;
    }
}
