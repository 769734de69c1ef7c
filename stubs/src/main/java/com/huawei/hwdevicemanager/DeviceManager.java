/*
 * Stand-in for the maker's device-manager service (a device service that is not rebuilt). It keeps
 * the online trusted devices; a test or the start command brings one online or offline
 * (deviceOnline, deviceOffline), and the registered callbacks hear it.
 */
package com.huawei.hwdevicemanager;

import android.content.Context;
import android.os.Bundle;

import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device manager.
 */
public final class DeviceManager {
    /** Result of a call that succeeded. */
    public static final int SUCCESS = 0;

    /** Result of a call for a package that has not initialised. */
    public static final int ERROR_NOT_INITIALISED = -1;

    private static final DeviceManager INSTANCE = new DeviceManager();

    private final Map<String, DeviceBasicInfo> online = new ConcurrentHashMap<>();
    private final Map<String, IInitCallback> initialised = new ConcurrentHashMap<>();
    private final List<IDeviceStateCallback> callbacks = new CopyOnWriteArrayList<>();

    private DeviceManager() {
    }

    public static DeviceManager getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Brings a trusted device online.
     *
     * @param device the device
     */
    public static void deviceOnline(DeviceBasicInfo device) {
        INSTANCE.online.put(device.getDeviceId(), device);
        for (IDeviceStateCallback callback : INSTANCE.callbacks) {
            callback.onDeviceOnline(device);
        }
    }

    /**
     * Takes a trusted device offline.
     *
     * @param deviceId its id
     */
    public static void deviceOffline(String deviceId) {
        DeviceBasicInfo device = INSTANCE.online.remove(deviceId);
        if (device == null) {
            return;
        }
        for (IDeviceStateCallback callback : INSTANCE.callbacks) {
            callback.onDeviceOffline(device);
        }
    }

    /**
     * Initialises for a package; the callback hears the result.
     *
     * @param packageName the package
     * @param callback gets SUCCESS
     * @return SUCCESS
     */
    public int initDeviceManager(String packageName, IInitCallback callback) {
        initialised.put(packageName, callback);
        callback.onInitDone(SUCCESS);
        return SUCCESS;
    }

    public int unInitDeviceManager(String packageName, IInitCallback callback) {
        return initialised.remove(packageName) != null ? SUCCESS : ERROR_NOT_INITIALISED;
    }

    /**
     * The online trusted devices.
     *
     * @param packageName asking package
     * @param condition unused
     * @return the devices, empty before initDeviceManager
     */
    public List<DeviceBasicInfo> getTrustedDeviceList(String packageName, Bundle condition) {
        return initialised.containsKey(packageName) ? new ArrayList<>(online.values()) : new ArrayList<>();
    }

    public int registerDeviceStateCallback(String packageName, Bundle condition, IDeviceStateCallback callback) {
        if (!initialised.containsKey(packageName) || callback == null) {
            return ERROR_NOT_INITIALISED;
        }
        callbacks.add(callback);
        return SUCCESS;
    }

    public int unregisterDeviceStateCallback(String packageName, IDeviceStateCallback callback) {
        return callbacks.remove(callback) ? SUCCESS : ERROR_NOT_INITIALISED;
    }

    /**
     * Drops every package's initialisation and callback.
     */
    public void release() {
        initialised.clear();
        callbacks.clear();
    }
}
