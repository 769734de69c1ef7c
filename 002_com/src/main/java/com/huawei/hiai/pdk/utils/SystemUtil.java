/*
 * Collects device and locale facts: brand, model, Android version, locale country and language,
 * time zone name and a formatted current time. Device identity comes from reflective static calls
 * on BuildEx, trying getUDID first, then getHarmonyUDID, and finally the hardware serial when
 * neither gives a value. Reflective and permission failures are logged and turned into null or
 * Build.UNKNOWN rather than thrown.
 */
package com.huawei.hiai.pdk.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 获取各种系统信息
 *
 */
public class SystemUtil {

    private static final String TAG = SystemUtil.class.getSimpleName();
    private static final String BUILDEX = "com.huawei.android.os.BuildEx";
    private static final String GET_HARMONY_UDID_METHOD = "getHarmonyUDID";
    private static final String GET_UDID_METHOD = "getUDID";

    private SystemUtil() {
        // private constructor
    }

    /**
     * 获取设备品牌
     *
     * @return 设备品牌
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 获取设备机型
     *
     * @return 设备机型
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 获取设备ID
     *
     * @return 设备ID
     */
    public static String getDeviceId() {
        String udid = getUdid();
        // TextUtils.isEmpty covers both null and "", so an empty UDID also falls back to the
        // serial number.
        return TextUtils.isEmpty(udid) ? getSerialNumber() : udid;
    }

    /**
     * 获取鸿蒙UDID
     *
     * @return 鸿蒙UDID
     */
    public static String getHarmonyUDID() {
        Class buildex;
        String uid = null;
        try {
            buildex = Class.forName(BUILDEX);
            // The method is called with no arguments and the Class object passed as the receiver;
            // a result that is not a String leaves uid null.
            Object uidObject = buildex.getDeclaredMethod(GET_HARMONY_UDID_METHOD).invoke(buildex);
            if (uidObject instanceof String) {
                uid = (String) uidObject;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | SecurityException e) {
            HiAILog.e(TAG, "get uid failed ");
        }

        return uid;
    }

    /**
     * 获取序列号
     *
     * @return 序列号
     */
    public static String getSerialNumber() {
        try {
            // If Build.getSerial throws SecurityException, Build.UNKNOWN is returned instead.
            return Build.getSerial();
        } catch (SecurityException e) {
            HiAILog.e(TAG, "get serial failed ");
            return Build.UNKNOWN;
        }
    }

    /**
     * 获取系统位置（近似等于国家）
     *
     * @return 系统位置
     */
    public static String getSystemLocation() {
        String country = Locale.getDefault().getCountry();
        // A locale with no country part, such as a language-only locale, yields "" and triggers
        // the property lookup, which itself falls back to "unknown".
        if (TextUtils.isEmpty(country)) {
            HiAILog.w(TAG, "get country from locale empty");
            country = SystemPropertiesUtil.getProp("ro.product.locale.region", "unknown");
        }
        return country;
    }

    /**
     * 获取系统语言
     *
     * @return 系统语言
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取系统语言列表
     *
     * @return 系统语言列表
     */
    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    /**
     * 获取时区
     *
     * @return 时区
     */
    public static String getTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        // false selects the standard-time name even during daylight saving, and SHORT gives the
        // abbreviated form, both in the default locale.
        return timeZone.getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * 获取时间 格式 yyyy-MM-dd HH:mm:ss
     *
     * @return 时间
     */
    public static String getTime() {
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // between callers. Locale.ENGLISH fixes the digits, and the default time zone applies.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        Date date = new Date();
        return simpleDateFormat.format(date);
    }

    /**
     * 获取系统软件版本号,Android/Linux版本号
     *
     * @return 系统软件版本号
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取UDID
     *
     * @return udid
     */
    public static String getUDID() {
        Class buildex;
        String uid = null;
        try {
            buildex = Class.forName(BUILDEX);
            // Same reflective pattern as getHarmonyUDID, but for the plain UDID method; any listed
            // failure leaves uid null.
            Object uidObject = buildex.getDeclaredMethod(GET_UDID_METHOD).invoke(buildex);
            if (uidObject instanceof String) {
                uid = (String) uidObject;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | SecurityException e) {
            HiAILog.e(TAG, "get uid failed ");
        }

        return uid;
    }

    public static String getUdid() {
        String uid = getUDID();
        // Only null triggers the fallback; an empty string from getUDID is returned as is and left
        // to getDeviceId.
        if (uid == null) {
            return getHarmonyUDID();
        }
        return uid;
    }
}
