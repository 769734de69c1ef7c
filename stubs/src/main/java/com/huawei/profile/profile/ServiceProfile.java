/*
 * Stand-in for the maker's device-profile store: one service of a device. The setters keep the
 * short names that the callers use (b: service id, c: service type).
 */
package com.huawei.profile.profile;

/**
 * A service profile.
 */
public class ServiceProfile {
    private String deviceId;
    private String serviceId;
    private String type;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String value) {
        deviceId = value;
    }

    public String getId() {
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

    public String getType() {
        return type;
    }

    /**
     * Sets the service type.
     *
     * @param value the type
     */
    public void c(String value) {
        type = value;
    }
}
