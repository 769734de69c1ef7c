/*
 * Stand-in for the car on the far side of the device-connection SDK (DMSDP). A test or the start
 * command connects it after the app has created its CarAdapter; the app's own listeners then get
 * the device and service events that a real car would send.
 */
package com.huawei.dmsdpsdk2.hicar;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.dmsdpsdk2.DMSDPDeviceService;
import com.huawei.dmsdpsdk2.DMSDPListener;
import com.huawei.dmsdpsdk2.DataListener;

import java.util.List;

/**
 * The stand-in car.
 */
public final class StandInCar {
    /** Device event: the device is linked. */
    public static final int DEVICE_LINKED = 101;

    /** Device event: the device is unlinked. */
    public static final int DEVICE_UNLINKED = 102;

    /** Service event: the service is available. */
    public static final int SERVICE_AVAILABLE = 201;

    /** Device type of a car. */
    public static final int DEVICE_TYPE_CAR = 4;

    private StandInCar() {
    }

    /**
     * Connects the car: the device that the app asked to connect (or, when it asked for none, a new
     * one with the given id) is reported linked, then each given service type is reported
     * available, in order.
     *
     * @param deviceId id of the car when the app has asked to connect none
     * @param serviceTypes service types that the car offers (8 display, 16 GPS, 1 car, ...)
     * @return the linked device
     * @throws IllegalStateException when the app has created no adapter
     */
    public static DMSDPDevice connect(String deviceId, int... serviceTypes) {
        CarAdapter adapter = requireAdapter();
        DMSDPDevice device = adapter.connectingDevice;
        if (device == null) {
            device = new DMSDPDevice(deviceId, DEVICE_TYPE_CAR);
        }
        adapter.connectingDevice = null;
        adapter.linkedDevice = device;
        for (DMSDPListener listener : adapter.listeners) {
            listener.onDeviceChange(device, DEVICE_LINKED, null);
        }
        for (int serviceType : serviceTypes) {
            reportService(new DMSDPDeviceService(device.getDeviceId(),
                device.getDeviceId() + "-" + serviceType, serviceType), SERVICE_AVAILABLE);
        }
        return device;
    }

    /**
     * Reports a service state to the app's listeners.
     *
     * @param service the service
     * @param state its new state
     */
    public static void reportService(DMSDPDeviceService service, int state) {
        for (DMSDPListener listener : requireAdapter().listeners) {
            listener.onDeviceServiceChange(service, state, null);
        }
    }

    /**
     * Unlinks the car.
     */
    public static void disconnect() {
        CarAdapter adapter = requireAdapter();
        DMSDPDevice device = adapter.linkedDevice;
        if (device == null) {
            return;
        }
        adapter.linkedDevice = null;
        adapter.startedServices.clear();
        for (DMSDPListener listener : adapter.listeners) {
            listener.onDeviceChange(device, DEVICE_UNLINKED, null);
        }
    }

    /**
     * Sends data from the car on one data channel.
     *
     * @param dataType data channel
     * @param data the data
     * @return true when the app listens on that channel
     */
    public static boolean send(int dataType, byte[] data) {
        CarAdapter adapter = requireAdapter();
        DataListener listener = adapter.dataListeners.get(dataType);
        if (listener == null || adapter.linkedDevice == null) {
            return false;
        }
        listener.onDataReceive(adapter.linkedDevice, dataType, data);
        return true;
    }

    /**
     * Data that the app has sent to the car on one data channel, oldest first.
     *
     * @param dataType data channel
     * @return copies of the data
     */
    public static List<byte[]> received(int dataType) {
        return CarAdapter.copyOf(requireAdapter().sentData.get(dataType));
    }

    private static CarAdapter requireAdapter() {
        CarAdapter adapter = CarAdapter.getInstance();
        if (adapter == null) {
            throw new IllegalStateException("the app has created no car adapter");
        }
        return adapter;
    }
}
