/*
 * Stand-in for the maker's device-connection SDK (DMSDP): the adapter through which the app reaches
 * the car. No car is reached: the adapter keeps the listeners, data channels, devices and services
 * that the app hands it, and StandInCar plays the car on the other side.
 */
package com.huawei.dmsdpsdk2.hicar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.dmsdpsdk2.DMSDPDeviceService;
import com.huawei.dmsdpsdk2.DMSDPListener;
import com.huawei.dmsdpsdk2.DataListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The car adapter of the connection SDK.
 */
public class CarAdapter {
    /** Result of a call that succeeded. */
    public static final int SUCCESS = 0;

    /** Result of a call whose arguments are missing or unknown. */
    public static final int ERROR_INVALID = -1;

    private static final String TAG = "CarAdapter";

    private static CarAdapter instance;

    final List<DMSDPListener> listeners = new CopyOnWriteArrayList<>();
    final Map<Integer, DataListener> dataListeners = new ConcurrentHashMap<>();
    final Map<Integer, List<byte[]>> sentData = new ConcurrentHashMap<>();
    final Map<String, DMSDPDeviceService> startedServices = new ConcurrentHashMap<>();
    volatile DMSDPDevice connectingDevice;
    volatile DMSDPDevice linkedDevice;
    private volatile int virtualDevicePolicy;
    private volatile int modemState = -1;

    private CarAdapter() {
    }

    /**
     * Callback of createInstance.
     */
    public interface CarAdapterCallback {
        void onAdapterGet(CarAdapter adapter);

        void onBinderDied();
    }

    /**
     * Creates the adapter; the callback gets it on the main thread, as from a bound service.
     *
     * @param context context
     * @param callback receives the adapter
     */
    public static synchronized void createInstance(Context context, CarAdapterCallback callback) {
        if (context == null || callback == null) {
            Log.w(TAG, "createInstance: context or callback is null");
            return;
        }
        CarAdapter adapter = instance == null ? new CarAdapter() : instance;
        instance = adapter;
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdapterGet(adapter));
    }

    /**
     * Releases the adapter; its listeners and channels are dropped.
     */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.listeners.clear();
            instance.dataListeners.clear();
            instance.startedServices.clear();
            instance.linkedDevice = null;
            instance.connectingDevice = null;
        }
        instance = null;
    }

    static synchronized CarAdapter getInstance() {
        return instance;
    }

    public int registerDORVOTIXListener(DMSDPListener listener) {
        if (listener == null) {
            return ERROR_INVALID;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return SUCCESS;
    }

    public int unRegisterDORVOTIXListener(DMSDPListener listener) {
        return listeners.remove(listener) ? SUCCESS : ERROR_INVALID;
    }

    /**
     * Asks to connect a device; the car answers through StandInCar.
     */
    public int connectDevice(int deviceType, DMSDPDevice device) {
        if (device == null) {
            return ERROR_INVALID;
        }
        connectingDevice = device;
        return SUCCESS;
    }

    public int disconnectDevice(int deviceType, DMSDPDevice device) {
        if (device == null || linkedDevice == null || !linkedDevice.getDeviceId().equals(device.getDeviceId())) {
            return ERROR_INVALID;
        }
        StandInCar.disconnect();
        return SUCCESS;
    }

    public int requestDeviceService(DMSDPDevice device, int serviceTypes) {
        return isLinked(device) ? SUCCESS : ERROR_INVALID;
    }

    public int setVirtualDevicePolicy(int module, int policy) {
        virtualDevicePolicy = policy;
        return SUCCESS;
    }

    public int switchModem(String deviceId, int mode, String extra, int flag) {
        if (linkedDevice == null || !linkedDevice.getDeviceId().equals(deviceId)) {
            return ERROR_INVALID;
        }
        modemState = mode;
        return SUCCESS;
    }

    public int startDeviceService(DMSDPDeviceService service) {
        if (service == null || !isLinked(service.getDeviceId())) {
            return ERROR_INVALID;
        }
        startedServices.put(service.getServiceId(), service);
        return SUCCESS;
    }

    public int stopDeviceService(DMSDPDeviceService service) {
        if (service == null) {
            return ERROR_INVALID;
        }
        return startedServices.remove(service.getServiceId()) != null ? SUCCESS : ERROR_INVALID;
    }

    /**
     * Changes a service's state (pause, resume ...); the new state is reported to the listeners.
     */
    public int updateDeviceService(DMSDPDeviceService service, int state) {
        if (service == null || !isLinked(service.getDeviceId())) {
            return ERROR_INVALID;
        }
        for (DMSDPListener listener : listeners) {
            listener.onDeviceServiceChange(service, state, null);
        }
        return SUCCESS;
    }

    public int registerDataListener(DMSDPDevice device, int dataType, DataListener listener) {
        if (listener == null || !isLinked(device)) {
            return ERROR_INVALID;
        }
        dataListeners.put(dataType, listener);
        return SUCCESS;
    }

    public int unRegisterDataListener(DMSDPDevice device, int dataType) {
        return dataListeners.remove(dataType) != null ? SUCCESS : ERROR_INVALID;
    }

    /**
     * Sends data to the car on one data channel; the stand-in car keeps it.
     */
    public int sendData(DMSDPDevice device, int dataType, byte[] data) {
        if (data == null || !isLinked(device)) {
            return ERROR_INVALID;
        }
        sentData.computeIfAbsent(dataType, key -> new CopyOnWriteArrayList<>()).add(data.clone());
        if (dataType == StandInCarFiles.DATA_CHANNEL) {
            StandInCarFiles.onChannelData(data);
        }
        return SUCCESS;
    }

    private boolean isLinked(DMSDPDevice device) {
        return device != null && isLinked(device.getDeviceId());
    }

    private boolean isLinked(String deviceId) {
        DMSDPDevice linked = linkedDevice;
        return linked != null && linked.getDeviceId() != null && linked.getDeviceId().equals(deviceId);
    }

    static List<byte[]> copyOf(List<byte[]> list) {
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
