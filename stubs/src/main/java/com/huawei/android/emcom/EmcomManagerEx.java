/*
 * Stand-in for the maker's connection manager (com.huawei.android.emcom.EmcomManagerEx): a device
 * service. Callbacks are kept per device and package; a device that reports the disconnected
 * state (0) has its callbacks told.
 */
package com.huawei.android.emcom;

import android.emcom.IConnectCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EmcomManagerEx {
    private static final EmcomManagerEx INSTANCE = new EmcomManagerEx();

    private final Map<String, IConnectCallback> callbacks = new ConcurrentHashMap<>();

    public static EmcomManagerEx getInstance() {
        return INSTANCE;
    }

    /** Registers the callback of the package for the device. */
    public int registerDeviceStateManagerCb(String deviceId, String packageName, IConnectCallback callback) {
        if (callback == null) {
            return -1;
        }
        callbacks.put(deviceId + "/" + packageName, callback);
        return 0;
    }

    /** Unregisters the callback of the package for the device. */
    public int unRegisterDeviceStateManagerCb(String deviceId, String packageName) {
        return callbacks.remove(deviceId + "/" + packageName) == null ? -1 : 0;
    }

    /** Notes the connect state of the device; the callbacks of a device that disconnects are told. */
    public int notifyDeviceConnectState(String deviceId, String packageName, String stateJson) {
        int state;
        try {
            state = new JSONObject(stateJson).optInt("processState", -1);
        } catch (JSONException | NullPointerException e) {
            return -1;
        }
        if (state == 0) {
            for (Map.Entry<String, IConnectCallback> entry : callbacks.entrySet()) {
                if (entry.getKey().startsWith(deviceId + "/")) {
                    entry.getValue().disconnectDevice(deviceId, packageName);
                }
            }
        }
        return 0;
    }
}
