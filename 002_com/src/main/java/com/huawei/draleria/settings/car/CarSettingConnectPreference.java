package com.huawei.draleria.settings.car;

import android.content.Context;

import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.settings.util.preference.PreferenceEx;

/**
 * The row at the top of a car's settings: the car's name, and whether it is connected now.
 */
public class CarSettingConnectPreference extends PreferenceEx {
    private static final String TAG = "CarSettingConnectPreference ";

    public CarSettingConnectPreference(Context context, DeviceInfo deviceInfo) {
        super(context, R.layout.pref_car_record, true);
        updateByDeviceInfo(deviceInfo);
    }

    /**
     * Shows the name and connection state of the given car; a null car leaves the row as it is.
     *
     * @param deviceInfo the car
     */
    public void updateByDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            DraleRiaLog.warn(TAG, "device info is null");
            return;
        }
        setTitle(deviceInfo.getDeviceName());
        setSummary(deviceInfo.isConnected() ? R.string.mdmp_connected : R.string.mdmp_disconnected);
    }
}
