/*
 * Stand-in for the maker's nearby-connection SDK: a nearby device's request to open a channel to
 * this phone. Accepting gives the channel; rejecting drops it.
 */
package com.huawei.nearbysdk;

import java.io.IOException;

/**
 * An incoming channel request.
 */
public class ChannelCreateRequest {
    private final NearbyDevice remoteDevice;
    private final NearbySocket socket;
    private boolean answered;

    /**
     * Creates a request.
     *
     * @param remoteDevice the asking device
     * @param socket the channel that accepting gives
     */
    public ChannelCreateRequest(NearbyDevice remoteDevice, NearbySocket socket) {
        this.remoteDevice = remoteDevice;
        this.socket = socket;
    }

    public NearbyDevice getRemoteNearbyDevice() {
        return remoteDevice;
    }

    public int getBusinessId() {
        return remoteDevice == null ? 0 : remoteDevice.getBusinessId();
    }

    /**
     * Accepts the channel.
     *
     * @param timeoutMillis how long the device waits
     * @return the channel
     * @throws IOException when the request was already answered
     */
    public synchronized NearbySocket acceptTimer(int timeoutMillis) throws IOException {
        if (answered) {
            throw new IOException("request already answered");
        }
        answered = true;
        return socket;
    }

    /**
     * Rejects the channel.
     */
    public synchronized void reject() {
        if (!answered) {
            answered = true;
            socket.close();
        }
    }
}
