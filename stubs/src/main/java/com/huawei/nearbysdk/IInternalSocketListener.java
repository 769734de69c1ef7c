/*
 * Stand-in for the maker's nearby-connection SDK: the listener that the nearby service calls with
 * channel requests, from any thread.
 */
package com.huawei.nearbysdk;

/**
 * Channel request listener of the service side.
 */
public interface IInternalSocketListener {
    void onConnectRequest(ChannelCreateRequest request);

    void onStatusChange(int status);
}
