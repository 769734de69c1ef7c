/*
 * Stand-in for the maker's analytics SDK: one event that the remote config marks for real-time
 * upload.
 */
package com.huawei.hianalytics.config.remote.model;

/**
 * Real-time config of one event.
 */
public class RealTimeConfig {
    private String eventId;

    public String getEventId() {
        return eventId;
    }
}
