/*
 * Stand-in for the maker's location SDK: receives location updates.
 */
package com.huawei.hms.location;

/**
 * Location update callback.
 */
public abstract class LocationCallback {
    /**
     * Called with each update.
     *
     * @param result the update
     */
    public void onLocationResult(LocationResult result) {
    }
}
