/*
 * Stand-in for the maker's device-profile store: a device as a query returns it, with its services.
 */
package com.huawei.profile.profile;

import java.util.ArrayList;
import java.util.List;

/**
 * A device with its services.
 */
public class DeviceProfileEx extends DeviceProfile {
    private final List<ServiceProfile> services = new ArrayList<>();

    public List<ServiceProfile> getServices() {
        return services;
    }
}
