package com.huawei.draleria.mdmp.deviceaware;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.util3.DraleRiaLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An RFCOMM connection to one Bluetooth device under a service UUID. Connecting and writing run on
 * one worker thread, reading on a thread of its own; every outcome goes to the registered listener.
 */
public class BtSocketService {
    private static final String TAG = "BtSocketService ";

    private static final int BUFFER_SIZE = 1024;

    private final UUID uuid;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private BtDataListener listener;

    private BluetoothDevice device;

    private volatile BluetoothSocket socket;

    public BtSocketService(UUID uuid) {
        this.uuid = uuid;
    }

    public void registerListener(BtDataListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the device that connect() connects to.
     *
     * @param device the peer device
     */
    public void connect(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Connects to the device set before, unless a connection is open already.
     */
    public void connect() {
        BluetoothDevice target = device;
        worker.execute(() -> openSocket(target));
    }

    /**
     * Writes the data to the open connection.
     *
     * @param data the bytes to send
     */
    public void write(byte[] data) {
        worker.execute(() -> {
            BluetoothSocket current = socket;
            try {
                if (current == null) {
                    throw new IOException("not connected");
                }
                current.getOutputStream().write(data);
                current.getOutputStream().flush();
            } catch (IOException exception) {
                DraleRiaLog.warn(TAG, "write failed");
                if (listener != null) {
                    listener.onDataSendFailed();
                }
            }
        });
    }

    /**
     * Closes the connection. A later connect() opens a new one.
     */
    public void stop() {
        BluetoothSocket current = socket;
        socket = null;
        close(current);
    }

    private void openSocket(BluetoothDevice target) {
        if (socket != null) {
            return;
        }
        BluetoothSocket newSocket;
        try {
            if (target == null) {
                throw new IOException("no device");
            }
            newSocket = target.createRfcommSocketToServiceRecord(uuid);
        } catch (IOException | SecurityException exception) {
            DraleRiaLog.warn(TAG, "create socket failed");
            if (listener != null) {
                listener.onSocketCreateFailed();
            }
            return;
        }
        try {
            newSocket.connect();
        } catch (IOException | SecurityException exception) {
            DraleRiaLog.warn(TAG, "connect failed");
            close(newSocket);
            if (listener != null) {
                listener.onConnectFail();
            }
            return;
        }
        socket = newSocket;
        new Thread(() -> readLoop(newSocket), TAG).start();
        if (listener != null) {
            listener.onConnectSuccess();
        }
    }

    private void readLoop(BluetoothSocket readSocket) {
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            InputStream input = readSocket.getInputStream();
            int count;
            while ((count = input.read(buffer)) > 0) {
                if (listener != null) {
                    listener.onDataReceive(Arrays.copyOf(buffer, count));
                }
            }
        } catch (IOException exception) {
            DraleRiaLog.info(TAG, "read ended");
        }
        // A connection that ends while it is still the open one was broken by the peer.
        if (socket == readSocket) {
            socket = null;
            close(readSocket);
            if (listener != null) {
                listener.onConnectFail();
            }
        }
    }

    private static void close(BluetoothSocket closeSocket) {
        if (closeSocket == null) {
            return;
        }
        try {
            closeSocket.close();
        } catch (IOException exception) {
            DraleRiaLog.warn(TAG, "close failed");
        }
    }
}
