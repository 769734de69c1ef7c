/*
 * Stand-in for the maker's location SDK: one location with its extra information.
 */
package com.huawei.hms.location;

import android.location.Location;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A located position.
 */
public class HWLocation {
    private final Location location;

    public HWLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getAccuracy() {
        return location.getAccuracy();
    }

    /**
     * The location's extras as a map.
     *
     * @return the extras, empty when it has none
     */
    public Map<String, Object> getExtraInfo() {
        Map<String, Object> extras = new HashMap<>();
        Bundle bundle = location.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                extras.put(key, bundle.get(key));
            }
        }
        return extras;
    }
}
