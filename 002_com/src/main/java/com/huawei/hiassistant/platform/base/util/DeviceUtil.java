/*
 * Gathers device facts for the assistant: runtime permission checks, identifiers from the system
 * proxy, build values, the OS brand and the kind of device the host declared. The udid values are
 * fetched lazily and kept in static fields. Each proxy call therefore happens once per process,
 * unless it returns empty. The device kind lives in one static name. setDeviceName overwrites it,
 * the isPhone, isTv and similar checks compare against it, and it stays "phone" until something
 * sets it.
 */
package com.huawei.hiassistant.platform.base.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;
import com.huawei.system.BuildEx;

/**
 * DeviceUtil owns the static method to get some device information. Be cautious to add more methods.
 *
 */
public class DeviceUtil {
    private static final String BRAND_HONOR = "HONOR";
    /**
     * Read from the system proxy once, when the class is initialised, so isHonorTheme keeps that
     * answer for the life of the process; getDeviceBrand reads Build.BRAND instead.
     */
    private static final String BRAND = SystemProxyFactory.getProxy().getBrand();
    private static final String TAG = "DeviceUtil";
    /**
     * Shortest udid that getSecureUdid will mask; with fewer characters it returns an empty
     * string.
     */
    private static final int SN_MIN_LENGTH = 8;
    /**
     * Compared by exact, case-sensitive match in the isX checks; a null set through setDeviceName
     * makes every one of them false.
     */
    private static String sDeviceName = "phone";
    private static String sUDID = "";
    private static String sReportUDID = "";

    /**
     * check the RECORD_AUDIO permission.
     *
     * @param context context.
     * @return boolean
     */
    @SuppressLint("NewApi")
    public static boolean checkAudioRecordPermission(Context context) {
        KitLog.debug(TAG, "checkAudioRecordPermission");
        boolean isGranted = false;
        if (context == null) {
            KitLog.error(TAG, "check error =>context is null!!!");
            return false;
        }

        // checkSelfPermission needs API 23, which is why the method suppresses the NewApi lint.
        int result = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);

        if (result == PackageManager.PERMISSION_GRANTED) {
            isGranted = true;
        }
        return isGranted;
    }

    /**
     * check the READ_PHONE_STATE permission.
     *
     * @param context context.
     * @return boolean
     */
    @SuppressLint("NewApi")
    public static boolean checkPhoneStateReadPermission(Context context) {
        KitLog.debug(TAG, "checkPhoneStateReadPermission");
        if (context == null) {
            KitLog.error(TAG, "check error =>context is null!!!");
            return false;
        }

        int result = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * getCompatUdid
     *
     * @return String
     */
    public static String getCompatUdid() {
        // An empty proxy answer is not cached, so the next call asks the proxy again.
        if (!TextUtils.isEmpty(sUDID)) {
            return sUDID;
        } else {
            sUDID = getUdid();
            return sUDID;
        }
    }

    /**
     * getDeviceBrand
     *
     * @return String
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * getDeviceModel
     *
     * @return String
     */
    public static String getDeviceModel() {
        return IAssistantConfig.getInstance().sdkConfig().getDeviceModel();
    }

    /**
     * getDeviceName
     *
     * @return String
     */
    public static String getDeviceName() {
        return sDeviceName;
    }

    /**
     * getDevF
     *
     * @param context context
     * @return String
     */
    public static String getDevF(Context context) {
        // The context is only null-checked; the mask is built from the cached udid, not from
        // anything the context holds.
        if (context == null) {
            KitLog.error(TAG, "getDevF::context is null");
        } else {
            return getSecureUdid(getCompatUdid());
        }
        return "";
    }

    /**
     * getReporterUdid
     * Get encrypted udid for upload
     *
     * @return String
     */
    public static String getReporterUdid() {
        // Same lazy caching as getCompatUdid, but over the proxy's upload udid, kept in its own
        // field.
        if (!TextUtils.isEmpty(sReportUDID)) {
            return sReportUDID;
        } else {
            sReportUDID = SystemProxyFactory.getProxy().getReporterUdid();
            return sReportUDID;
        }
    }

    /**
     * Masks the udid, keeping only its first three and last five characters.
     *
     * @param udid the udid to be processed
     * @return String
     */
    public static String getSecureUdid(String udid) {
        String devF = "";
        if (TextUtils.isEmpty(udid)) {
            KitLog.error(TAG, "getDevF::udid is empty");
            return "";
        } else if (udid.length() >= SN_MIN_LENGTH) {
            devF = udid.substring(0, 3)
                    + "**" + udid.substring(udid.length() - 5);
        } else {
            // A 1 to 7 character udid falls through with devF still empty, so the caller cannot
            // tell it apart from an empty input.
            KitLog.error(TAG, "getDevF::udid is too short");
        }
        KitLog.debug(TAG, "getDevF::devF: {}", devF);
        return devF;
    }

    /**
     * getUdid
     *
     * @return String
     */
    public static String getUdid() {
        return SystemProxyFactory.getProxy().getUdid();
    }

    /**
     * get sn
     *
     * @param context context
     * @return String
     */
    @SuppressLint("MissingPermission")
    public static String getSerialNumber(Context context) {
        if (context == null) {
            KitLog.error(TAG, "getSerialNumber context is null");
            // Both failure paths return null, unlike the empty strings used by the udid methods.
            return null;
        }
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            KitLog.error(TAG, "get SN should requires READ_PHONE_STATE permission");
            return null;
        }
        // Build.getSerial exists from API 26; the explicit permission check above is why the
        // MissingPermission lint is suppressed.
        return Build.getSerial();
    }

    /**
     * isHarmonyOs
     *
     * @return boolean
     */
    public static boolean isHarmonyOs() {
        try {
            // The class and method are probed before the direct call, so a runtime lacking them
            // yields false instead of an error.
            if (PluginUtil.hasClassAndMethod("com.huawei.system.BuildEx", "getOsBrand")) {
                return TextUtils.equals("harmony", BuildEx.getOsBrand());
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getOsBrand catch RuntimeException");
        }
        return false;
    }

    /**
     * isHomeManageCenter
     *
     * @return boolean
     */
    public static boolean isHomeManageCenter() {
        return "HomeManageCenter".equals(sDeviceName);
    }

    /**
     * isHomePanel
     *
     * @return boolean
     */
    public static boolean isHomePanel() {
        return "HomePanel".equals(sDeviceName);
    }

    /**
     * isHonorTheme
     *
     * @return boolean
     */
    public static boolean isHonorTheme() {
        return BRAND_HONOR.equals(BRAND);
    }

    /**
     * isIntelligentWatch
     *
     * @return boolean
     */
    public static boolean isIntelligentWatch() {
        return "intelligentWatch".equals(sDeviceName);
    }

    /**
     * isOversea
     *
     * @return boolean
     */
    public static boolean isOversea() {
        // Any region other than CN, compared ignoring case, counts as overseas, including a null
        // region.
        return !"CN".equalsIgnoreCase(SystemProxyFactory.getProxy().getLocaleRegion());
    }

    /**
     * isPhone
     *
     * @return boolean
     */
    public static boolean isPhone() {
        return "phone".equals(sDeviceName);
    }

    /**
     * run on TV device
     *
     * @return boolean
     */
    public static boolean isTv() {
        return "hd".equals(sDeviceName);
    }

    /**
     * @param deviceName device name
     */
    public static void setDeviceName(String deviceName) {
        // Stored without checks; the value changes the result of every isX name check right away.
        sDeviceName = deviceName;
    }

    private DeviceUtil() {
    }
}
