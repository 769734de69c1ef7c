/*
 * Stand-in for the maker's device-profile store: a device and its parameters. The setters keep
 * the short names that the callers use (c: id, a: parameters).
 */
package com.huawei.profile.profile;

import java.util.HashMap;
import java.util.Map;

/**
 * A device profile.
 */
public class DeviceProfile {
    private String id;
    private final Map<String, Object> params = new HashMap<>();

    public String getId() {
        return id;
    }

    /**
     * Sets the device id.
     *
     * @param deviceId the id
     */
    public void c(String deviceId) {
        id = deviceId;
    }

    /**
     * Adds parameters (devType, deviceName ...).
     *
     * @param values the parameters
     */
    public void a(Map<String, Object> values) {
        if (values != null) {
            params.putAll(values);
        }
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
