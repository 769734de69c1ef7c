/*
 * Stand-in for the maker's soft-bus session service: an open session with a peer device.
 */
package com.huawei.hwddmp.sessionservice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A session.
 */
public class Session {
    /** Result of a send that succeeded. */
    public static final int SUCCESS = 0;

    /** Result of a send on a closed session. */
    public static final int ERROR_CLOSED = -1;

    private final String peerDeviceId;
    private final int routeType;
    private final List<byte[]> sent = new CopyOnWriteArrayList<>();
    private volatile boolean open = true;

    public Session(String peerDeviceId, int routeType) {
        this.peerDeviceId = peerDeviceId;
        this.routeType = routeType;
    }

    public String getPeerDeviceId() {
        return peerDeviceId;
    }

    public int getRouteType() {
        return routeType;
    }

    /**
     * Sends a message to the peer.
     *
     * @param data the message
     * @return SUCCESS, or ERROR_CLOSED
     */
    public int sendMessage(byte[] data) {
        if (!open || data == null) {
            return ERROR_CLOSED;
        }
        sent.add(data.clone());
        return SUCCESS;
    }

    void close() {
        open = false;
    }
}
