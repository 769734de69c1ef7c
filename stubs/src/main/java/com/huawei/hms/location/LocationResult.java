/*
 * Stand-in for the maker's location SDK: the locations of one update.
 */
package com.huawei.hms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Locations of one update.
 */
public class LocationResult {
    private final List<HWLocation> locations;

    public LocationResult(List<HWLocation> locations) {
        this.locations = new ArrayList<>(locations);
    }

    public List<HWLocation> getHWLocationList() {
        return locations;
    }
}
