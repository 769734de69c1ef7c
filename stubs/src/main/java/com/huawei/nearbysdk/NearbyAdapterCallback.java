/*
 * Stand-in for the maker's nearby-connection SDK: gets the adapter once the service is bound.
 */
package com.huawei.nearbysdk;

/**
 * Adapter callback.
 */
public interface NearbyAdapterCallback {
    void onAdapterGet(NearbyAdapter adapter);

    void onBinderDied();
}
