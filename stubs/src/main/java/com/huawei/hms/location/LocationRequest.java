/*
 * Stand-in for the maker's location SDK: how often and how precisely to locate.
 */
package com.huawei.hms.location;

/**
 * A location request.
 */
public class LocationRequest {
    /** Priority of high-accuracy (GPS) location. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 1000L;
    private int priority = PRIORITY_HIGH_ACCURACY;

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public int getPriority() {
        return priority;
    }
}
