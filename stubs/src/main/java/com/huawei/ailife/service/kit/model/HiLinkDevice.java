/*
 * Stand-in for the smart-home kit's device handle (com.huawei.ailife.service.kit.model.HiLinkDevice). The BLE
 * link runs inside the smart-home service app; it connects only to a device that has come in range, otherwise a
 * connection or command fails with ERROR_NOT_CONNECTED.
 */
package com.huawei.ailife.service.kit.model;

import com.huawei.ailife.service.kit.callback.BleDeviceDataListener;
import com.huawei.ailife.service.kit.callback.DataCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A smart-home device that is reached over BLE through the smart-home service.
 */
public class HiLinkDevice extends HiLinkDeviceInfo {
    /**
     * The device is not connected.
     */
    public static final int ERROR_NOT_CONNECTED = -2;

    private final String bleMac;

    private final Map<String, List<BleDeviceDataListener>> listeners = new ConcurrentHashMap<>();

    private volatile String connectedUuid;

    private volatile boolean inRange;

    public HiLinkDevice(HiLinkDeviceInfo info, String bleMac) {
        super(info.getDeviceId(), info.getDeviceType(), info.getProductId(), info.getDeviceName(),
                info.getDeviceIconUrl());
        this.bleMac = bleMac;
    }

    public String getBleMac() {
        return bleMac;
    }

    /**
     * Connect over BLE; on success the callback gets the link's id.
     *
     * @param callback the result
     */
    public void connectBleDevice(DataCallback<String> callback) {
        if (!inRange) {
            callback.onFailure(ERROR_NOT_CONNECTED, "device not in range");
            return;
        }
        connectedUuid = bleMac;
        callback.onSuccess(connectedUuid);
    }

    /**
     * The device comes within BLE range of the phone, so a connection to it succeeds.
     */
    public void comeInRange() {
        inRange = true;
    }

    /**
     * The device reports characteristic values to the listeners subscribed on its link.
     *
     * @param data the values as JSON, {"services":[{"sid":..,"data":{..}}]}
     */
    public void report(String data) {
        List<BleDeviceDataListener> list = listeners.get(String.valueOf(connectedUuid));
        if (list != null) {
            for (BleDeviceDataListener listener : list) {
                listener.onCharacteristicChanged(data);
            }
        }
    }

    /**
     * Close a BLE link.
     *
     * @param uuid the link's id
     */
    public void disconnectBleDevice(String uuid) {
        if (uuid != null && uuid.equals(connectedUuid)) {
            connectedUuid = null;
        }
        listeners.remove(String.valueOf(uuid));
    }

    /**
     * Follow what the device reports.
     *
     * @param uuid the link's id
     * @param listener the listener
     */
    public void subscribeBleDeviceEvent(String uuid, BleDeviceDataListener listener) {
        if (listener != null) {
            listeners.computeIfAbsent(String.valueOf(uuid), key -> new CopyOnWriteArrayList<>()).add(listener);
        }
    }

    /**
     * Stop following the device.
     *
     * @param uuid the link's id
     * @param listener the listener
     */
    public void unsubscribeBleDeviceEvent(String uuid, BleDeviceDataListener listener) {
        List<BleDeviceDataListener> list = listeners.get(String.valueOf(uuid));
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Send a command to the device.
     *
     * @param param the command
     * @param callback the result
     */
    public void sendCommand(CommandParam param, DataCallback<String> callback) {
        if (connectedUuid == null) {
            callback.onFailure(ERROR_NOT_CONNECTED, "device not connected");
            return;
        }
        callback.onSuccess(param.toJson());
    }
}
