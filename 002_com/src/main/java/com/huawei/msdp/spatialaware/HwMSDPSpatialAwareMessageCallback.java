package com.huawei.msdp.spatialaware;

/**
 * The interface used to notify and process device messages.
 */
public interface HwMSDPSpatialAwareMessageCallback {
    /**
     * Receive the data sent by a device
     *
     * @param message data sent by a device
     */
    void onMessage(HwMSDPSpatialMessage message);
}
