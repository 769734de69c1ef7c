/*
 * Gathers device identifiers and system checks. UDID comes from the platform system proxy,
 * optionally cached in a static field. UUIDs are random per call. The IMEI path falls back to the
 * secure Android ID.
 */
package com.huawei.deviceai.util;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.RequiresPermission;

import com.huawei.android.os.BuildEx;
import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;

import java.util.UUID;

/**
 * 设备工具类.
 */
public class DeviceUtil {

    private static String sUDID = "";

    private DeviceUtil() {
    }

    /**
     * 获取UDID.
     *
     * @return UDID
     */
    public static String getUdid() {
        return SystemProxyFactory.getProxy().getUdid();
    }

    /**
     * 获取UDID，获取后缓存.
     *
     * @return UDID
     */
    public static String getCompatUdid() {
        // Only a non-empty UDID counts as cached, so if the proxy returns null or an empty string
        // the next call asks it again.
        if (!TextUtils.isEmpty(sUDID)) {
            return sUDID;
        }
        sUDID = getUdid();
        return sUDID;
    }

    /**
     * 获取UUID.
     *
     * @return UUID
     */
    public static String getUuid() {
        // Each call produces a new random value, and nothing is cached.
        return UUID.randomUUID().toString();
    }

    /**
     * 判断是否为海外正式局.
     *
     * @return true-是, false-否
     */
    public static boolean isOversea() {
        return com.huawei.hiassistant.platform.base.util.DeviceUtil.isOversea();
    }

    /**
     * 系统版本为EMUI 11
     *
     * @return true-是, false-否
     */
    public static boolean isEmuiEleven() {
        return BuildEx.VERSION.EMUI_SDK_INT >= 25;
    }
    /**
     * imei或者androidId
     *
     * @param context 上下文
     * @return imei或者androidId
     */
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static String getImeiOrAndroidId(Context context) {
        Object phone = context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        if (phone instanceof TelephonyManager) {
            imei = ((TelephonyManager) phone).getImei();
        }
        // A missing or empty IMEI, including when the service is not a TelephonyManager, falls
        // back to the secure ANDROID_ID setting, whose value is returned as-is.
        if (imei == null || imei.length() == 0) {
            imei = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return imei;
    }
}
