/*
 * Stand-in for the maker's nearby-connection SDK. No radio is used: a channel opens only to a
 * device that a test or the start command has put in range (putInRange), as a pair of pipes whose
 * far ends it gets back; to any other device opening fails with NO_DEVICE.
 */
package com.huawei.nearbysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The nearby adapter.
 */
public class NearbyAdapter {
    /** Reason of a failed opening: the device is not in range. */
    public static final int NO_DEVICE = -1;

    private static final Map<String, Peer> IN_RANGE = new ConcurrentHashMap<>();

    private static NearbyAdapter instance;

    private NearbyAdapter() {
    }

    /**
     * The far end of a channel: what the device reads from the phone and writes to it.
     */
    public interface Peer {
        void onChannelOpened(NearbySocket deviceSide);
    }

    /**
     * Puts a device in range under its Bluetooth address.
     *
     * @param bluetoothMac address the app connects to
     * @param peer gets its end of each channel
     */
    public static void putInRange(String bluetoothMac, Peer peer) {
        IN_RANGE.put(bluetoothMac, peer);
    }

    /**
     * Creates the adapter; the callback gets it on the main thread.
     *
     * @param context context
     * @param callback gets the adapter
     */
    public static synchronized void createInstance(Context context, NearbyAdapterCallback callback) {
        if (instance == null) {
            instance = new NearbyAdapter();
        }
        NearbyAdapter adapter = instance;
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdapterGet(adapter));
    }

    public static synchronized void releaseInstance() {
        instance = null;
    }

    /**
     * Opens a channel to a device; the listener hears the outcome on the main thread.
     *
     * @param businessType kind of traffic
     * @param channelType channel kind
     * @param businessId business id
     * @param name name shown to the device
     * @param device the device
     * @param timeoutMillis how long to try
     * @param listener gets the channel or the failure
     * @return true when the attempt started
     */
    public boolean openNearbySocket(NearbyConfig.BusinessTypeEnum businessType, int channelType, int businessId,
        String name, NearbyDevice device, long timeoutMillis, CreateSocketListener listener) {
        if (device == null || listener == null) {
            return false;
        }
        Handler main = new Handler(Looper.getMainLooper());
        Peer peer = device.getBluetoothMac() == null ? null : IN_RANGE.get(device.getBluetoothMac());
        if (peer == null) {
            main.post(() -> listener.onCreateFail(NO_DEVICE));
            return true;
        }
        try {
            PipedInputStream phoneIn = new PipedInputStream();
            PipedOutputStream deviceOut = new PipedOutputStream(phoneIn);
            PipedInputStream deviceIn = new PipedInputStream();
            PipedOutputStream phoneOut = new PipedOutputStream(deviceIn);
            peer.onChannelOpened(new NearbySocket(deviceIn, deviceOut));
            NearbySocket phoneSide = new NearbySocket(phoneIn, phoneOut);
            main.post(() -> listener.onCreateSuccess(phoneSide));
        } catch (IOException e) {
            main.post(() -> listener.onCreateFail(NO_DEVICE));
        }
        return true;
    }
}
