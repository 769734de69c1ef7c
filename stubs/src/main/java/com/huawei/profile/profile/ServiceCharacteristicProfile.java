/*
 * Stand-in for the maker's device-profile store: the characteristics (key and value) of one service
 * of a device. The setters keep the short names that the callers use (b: service id, a: entry).
 */
package com.huawei.profile.profile;

import java.util.HashMap;
import java.util.Map;

/**
 * Characteristics of a service.
 */
public class ServiceCharacteristicProfile {
    private String deviceId;
    private String serviceId;
    private final Map<String, Object> profile = new HashMap<>();

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String value) {
        deviceId = value;
    }

    public String getServiceId() {
        return serviceId;
    }

    /**
     * Sets the service id.
     *
     * @param value the id
     */
    public void b(String value) {
        serviceId = value;
    }

    /**
     * Puts a text entry.
     *
     * @param key key
     * @param value value
     */
    public void a(String key, String value) {
        profile.put(key, value);
    }

    /**
     * Puts a number entry.
     *
     * @param key key
     * @param value value
     */
    public void a(String key, long value) {
        profile.put(key, value);
    }

    public Map<String, Object> getProfile() {
        return profile;
    }

    /**
     * Whether the profile names its device and service.
     *
     * @return true when both are set
     */
    public boolean verify() {
        return deviceId != null && !deviceId.isEmpty() && serviceId != null && !serviceId.isEmpty();
    }
}
