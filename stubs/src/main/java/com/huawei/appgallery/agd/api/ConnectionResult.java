/*
 * Stand-in for the maker's app store SDK: why connecting to the store service failed.
 */
package com.huawei.appgallery.agd.api;

/**
 * Outcome of a connection attempt.
 */
public class ConnectionResult {
    /** The store service is not on this device. */
    public static final int SERVICE_MISSING = 1;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
