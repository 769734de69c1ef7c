/*
 * Stand-in for the maker's device-connection SDK (DMSDP): receives data that a device sends on one
 * data channel.
 */
package com.huawei.dmsdpsdk2;

/**
 * Data from a device.
 */
public interface DataListener {
    void onDataReceive(DMSDPDevice device, int dataType, byte[] data);
}
