/*
 * Stand-in for the maker's device-connection SDK (DMSDP): the listener that the app registers for
 * device and service events.
 */
package com.huawei.dmsdpsdk2;

import java.util.Map;

/**
 * Device and service events.
 */
public interface DMSDPListener {
    void onDeviceChange(DMSDPDevice device, int type, Map<String, Object> extras);

    void onDeviceServiceChange(DMSDPDeviceService service, int type, Map<String, Object> extras);
}
