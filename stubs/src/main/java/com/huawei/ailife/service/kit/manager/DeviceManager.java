/*
 * Stand-in for the smart-home kit's device manager (com.huawei.ailife.service.kit.manager.DeviceManager): the
 * devices of the user's home as the smart-home service lists them, and the listeners of their changes. The home is
 * the service's, so every handle sees the same devices; a device joins it with addDevice.
 */
package com.huawei.ailife.service.kit.manager;

import com.huawei.ailife.service.kit.callback.DataCallback;
import com.huawei.ailife.service.kit.callback.DeviceListener;
import com.huawei.ailife.service.kit.model.HiLinkDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lists the user's devices and tells listeners when devices come and go.
 */
public class DeviceManager {
    private static final List<HiLinkDevice> devices = new CopyOnWriteArrayList<>();

    private static final List<DeviceListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * A device joins the user's home: it is listed from now on and the subscribed listeners are told.
     *
     * @param device the device
     */
    public static void addDevice(HiLinkDevice device) {
        devices.add(device);
        for (DeviceListener listener : listeners) {
            listener.notifyDevicesAdded(Collections.singletonList(device));
        }
    }

    /**
     * The devices of the user's home.
     *
     * @param type the kind of query
     * @param callback gets the devices
     */
    public void getDevices(int type, DataCallback<List<HiLinkDevice>> callback) {
        callback.onSuccess(new ArrayList<>(devices));
    }

    /**
     * Follow devices coming and going.
     *
     * @param listener the listener
     */
    public void subscribeDeviceEvent(DeviceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unsubscribeDeviceEvent(DeviceListener listener) {
        listeners.remove(listener);
    }
}
