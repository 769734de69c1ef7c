/*
 * Callback that receives a list of spatial events when a location changes.
 */
package com.huawei.msdp.spatialaware;

import java.util.List;

public interface HwMSDPSpatialAwareEventCallback {
    void onLocationChanged(List<HwMSDPSpatialEvent> eventList);
}
