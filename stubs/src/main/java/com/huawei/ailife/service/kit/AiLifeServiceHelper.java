/*
 * Stand-in for the smart-home kit's entry point (com.huawei.ailife.service.kit.AiLifeServiceHelper). The kit talks
 * to the phone's smart-home service app; it connects only when that app is installed, and then hands out its
 * device manager.
 */
package com.huawei.ailife.service.kit;

import android.content.Context;
import android.content.pm.PackageManager;

import com.huawei.ailife.service.kit.manager.DeviceManager;

import java.util.Map;

/**
 * Connects to the smart-home service and hands out its services.
 */
public final class AiLifeServiceHelper {
    /**
     * The service app is not on the phone.
     */
    public static final int ERROR_SERVICE_NOT_FOUND = -1;

    private static final String SERVICE_PACKAGE = "com.huawei.smarthome";

    private static volatile DeviceManager deviceManager;

    private AiLifeServiceHelper() {
    }

    /**
     * Connect to the smart-home service.
     *
     * @param context a context
     * @return 0 when connected, {@link #ERROR_SERVICE_NOT_FOUND} when the service app is missing
     */
    public static synchronized int connect(Context context) {
        if (context == null) {
            return ERROR_SERVICE_NOT_FOUND;
        }
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return ERROR_SERVICE_NOT_FOUND;
        }
        if (deviceManager == null) {
            deviceManager = new DeviceManager();
        }
        return 0;
    }

    /**
     * Let the service go.
     */
    public static synchronized void disconnect() {
        deviceManager = null;
    }

    /**
     * A service of the connected kit.
     *
     * @param name "device_manager"
     * @param parameters the scopes the caller asks for
     * @return the service, null when not connected or unknown
     */
    public static Object getService(String name, Map<String, Object> parameters) {
        return "device_manager".equals(name) ? deviceManager : null;
    }
}
