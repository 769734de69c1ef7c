/*
 * Stand-in for the maker's nearby-connection SDK: the outcome of opening a channel.
 */
package com.huawei.nearbysdk;

/**
 * Channel opening callback.
 */
public interface CreateSocketListener {
    void onCreateSuccess(NearbySocket socket);

    void onCreateFail(int reason);
}
