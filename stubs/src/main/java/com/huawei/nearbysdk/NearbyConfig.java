/*
 * Stand-in for the maker's nearby-connection SDK: kinds of nearby business.
 */
package com.huawei.nearbysdk;

/**
 * Nearby settings.
 */
public final class NearbyConfig {
    private NearbyConfig() {
    }

    /**
     * Kind of traffic on a nearby channel.
     */
    public enum BusinessTypeEnum {
        InstantMessage,
        Data
    }
}
