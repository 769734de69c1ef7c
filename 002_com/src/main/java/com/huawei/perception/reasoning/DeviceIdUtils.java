/*
 * Looks up a device identifier, preferring the IMEI from the telephony service and falling back to
 * the secure Android ID when no IMEI is found.
 */
package com.huawei.perception.reasoning;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresPermission;

/**
 * 设备id工具类
 */
public class DeviceIdUtils {
    @RequiresPermission(android.Manifest.permission.READ_PHONE_STATE)
    public static String getDeviceId(Context context) {
        String deviceId = null;
        Object telecomManager = context.getSystemService(Context.TELEPHONY_SERVICE);
        // The instanceof test also covers a null service, leaving deviceId null so the fallback
        // runs.
        if (telecomManager instanceof TelephonyManager) {
            deviceId = ((TelephonyManager) telecomManager).getImei();
        }
        // An empty IMEI is treated like null, and in both cases the Android ID lookup result is
        // returned as is.
        if ((deviceId == null) || (deviceId.length() == 0)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    private DeviceIdUtils() {
    }
}
