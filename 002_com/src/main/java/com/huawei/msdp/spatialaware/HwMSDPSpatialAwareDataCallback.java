/*
 * Callback that receives a byte payload together with the device it belongs to.
 */
package com.huawei.msdp.spatialaware;

public interface HwMSDPSpatialAwareDataCallback {
    void onData(HwMSDPDevice device, byte[] bytes);
}
