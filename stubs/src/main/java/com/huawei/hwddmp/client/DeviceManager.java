/*
 * Stand-in for the maker's soft-bus device monitor (a device service that is not rebuilt): it
 * binds at once, and knows no network node, so no node id maps to a device id.
 */
package com.huawei.hwddmp.client;

import android.content.Context;

/**
 * The soft-bus device monitor.
 */
public class DeviceManager {
    private final ServiceConnectionListener listener;

    public DeviceManager(Context context, ServiceConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Binds the monitor; the listener hears it connected.
     */
    public void bindDevMonitor() {
        if (listener != null) {
            listener.onServiceConnected();
        }
    }

    /**
     * The device id of a network node.
     *
     * @param nodeId node id
     * @return null: no node is known
     */
    public String getUdidByNodeId(String nodeId) {
        return null;
    }

    /**
     * Monitor connection events.
     */
    public interface ServiceConnectionListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }
}
