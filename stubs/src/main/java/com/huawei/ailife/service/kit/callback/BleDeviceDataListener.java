/*
 * Stand-in for the smart-home kit's BLE device data listener (com.huawei.ailife.service.kit.callback).
 */
package com.huawei.ailife.service.kit.callback;

/**
 * Told what a subscribed BLE device reports.
 */
public abstract class BleDeviceDataListener {
    /**
     * The device reported new characteristic values.
     *
     * @param data the values as JSON
     */
    public void onCharacteristicChanged(String data) {
    }

    /**
     * The connection to the device changed.
     *
     * @param data the device
     * @param status the result of the change
     * @param newStatus 0 when disconnected
     */
    public void onConnectionStateChange(String data, int status, int newStatus) {
    }
}
