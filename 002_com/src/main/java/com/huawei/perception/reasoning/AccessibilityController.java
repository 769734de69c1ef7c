package com.huawei.perception.reasoning;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.perception.capbility.supplier.accessbility.PerceptionAccessibilityService;

/**
 * Turns the perception accessibility service, which reads the screen, on and off in the system's list of enabled
 * accessibility services.
 */
public class AccessibilityController {
    private static final String TAG = "AccessibilityController";

    private static final char SEPARATOR = ':';

    private AccessibilityController() {
    }

    /**
     * Enables the service unless it is already enabled and running.
     *
     * @param context a context
     * @param callback told when the service has connected, if it was not running yet
     * @return true when the service was already enabled and running
     */
    public static boolean enableService(Context context, ServiceConnectCallback callback) {
        if (isServiceEnabled(context) && PerceptionServiceHolder.getInstance().getService() != null) {
            return true;
        }
        PerceptionAccessibilityService.setCallback(callback);
        String enabled = readEnabledServices(context);
        String component = serviceName(context);
        if (!containsService(enabled, component)) {
            enabled = TextUtils.isEmpty(enabled) ? component : enabled + SEPARATOR + component;
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                    enabled);
        }
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        PerceptionLog.info(TAG, "enableService");
        return false;
    }

    /**
     * Whether the service is in the system's list of enabled accessibility services.
     *
     * @param context a context
     * @return true when it is enabled
     */
    public static boolean isServiceEnabled(Context context) {
        return containsService(readEnabledServices(context), serviceName(context));
    }

    /**
     * Takes the service out of the system's list of enabled accessibility services.
     *
     * @param context a context
     */
    public static void disableService(Context context) {
        PerceptionAccessibilityService.setCallback(null);
        String component = serviceName(context);
        StringBuilder kept = new StringBuilder();
        for (String service : TextUtils.split(readEnabledServices(context), String.valueOf(SEPARATOR))) {
            if (!service.isEmpty() && !service.equalsIgnoreCase(component)) {
                kept.append(kept.length() == 0 ? "" : String.valueOf(SEPARATOR)).append(service);
            }
        }
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                kept.toString());
        PerceptionLog.info(TAG, "disableService");
    }

    private static String serviceName(Context context) {
        return new ComponentName(context, PerceptionAccessibilityService.class).flattenToString();
    }

    private static String readEnabledServices(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return enabled == null ? "" : enabled;
    }

    private static boolean containsService(String enabled, String component) {
        for (String service : TextUtils.split(enabled, String.valueOf(SEPARATOR))) {
            if (service.equalsIgnoreCase(component)) {
                return true;
            }
        }
        return false;
    }
}
