package app.common;

import android.os.IBinder;
import android.os.ServiceManager;

/**
 * Access to the system services that the ability side reads.
 */
public final class CommonUtils {
    private static final String DEVICE_ID_SERVICE = "DeviceIdService";

    private CommonUtils() {
    }

    /**
     * The binder of the system's device id service.
     *
     * @return the binder, null when the system has no such service
     */
    public static IBinder getDeviceIdService() {
        return ServiceManager.getService(DEVICE_ID_SERVICE);
    }
}
