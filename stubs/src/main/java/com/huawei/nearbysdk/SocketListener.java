/*
 * Stand-in for the maker's nearby-connection SDK: hears channel requests from nearby devices.
 */
package com.huawei.nearbysdk;

/**
 * Channel request listener.
 */
public interface SocketListener {
    void onConnectRequest(ChannelCreateRequest request);

    void onStatusChange(int status);
}
