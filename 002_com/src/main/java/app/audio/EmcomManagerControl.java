/*
 * Registers a device-state callback with EmcomManagerEx as soon as an instance is constructed,
 * keyed by the phone UDID and a fixed package name. release unregisters with the same pair. The
 * callback only logs disconnects, and both calls log the manager's result.
 */
package app.audio;

import android.emcom.IConnectCallback;

import com.huawei.android.emcom.EmcomManagerEx;
import com.huawei.draleria.CarApplication;

import app.util3.DraleRiaLog;

/**
 * EmcomManager control Api
 *
 */
public class EmcomManagerControl {
    private static final String TAG = "EmcomManagerControl ";
    /**
     * Passed both when registering and when unregistering, so the two calls name the same
     * registration.
     */
    private static final String packageName = "DraleRia";

    public EmcomManagerControl() {
        registerDeviceStateCallback();
    }

    private void registerDeviceStateCallback() {
        DraleRiaLog.debug(TAG, "registerDeviceStateManagerCb result="
                + EmcomManagerEx.getInstance().registerDeviceStateManagerCb(CarApplication.getPhoneUdid(), packageName,
                new IConnectCallback() {
                    @Override
                    public void disconnectDevice(String deviceId, String packageName) {
                        DraleRiaLog.debug(TAG, "disconnect Device");
                    }
                }));
    }

    private void unregisterDeviceStateCallback() {
        DraleRiaLog.debug(TAG, "onUnbind unRegisterDeviceStateManager result="
                + EmcomManagerEx.getInstance().unRegisterDeviceStateManagerCb(CarApplication.getPhoneUdid(),
                packageName));
    }

    public void release() {
        // Undoes the registration made by the constructor. The instance keeps no record of whether
        // it is still registered.
        unregisterDeviceStateCallback();
    }
}
