/*
 * Reads Android system properties by calling SystemProperties.get(String, String) through Reflect,
 * and falls back to the caller's default on failure or an empty result. It derives flags from
 * specific properties: the debug switch, the beta log user type and the country code.
 */
package com.huawei.hiai.pdk.utils;

import android.os.Build;
import android.text.TextUtils;

/**
 * Gets system property by reflection.
 */
public class SystemPropertiesUtil {
    private static final String TAG = "SystemPropertiesUtil";
    private static final String SYSTEM_PROPERTIES_CLASS_NAME = "android.os.SystemProperties";
    private static final String METHOD_GET = "get";
    private static final String PROPERTY_DEBUG_ON = "persist.sys.huawei.debug.on";
    private static final String DEBUG_ON = "1";
    private static final String DEBUG_OFF = "0";
    private static final String PROPERTY_LOG_USER_TYPE = "ro.logsystem.usertype";
    private static final String CHINA_RELEASE = "1";
    private static final String CHINA_BETA = "3";
    private static final String OVERSEA_BETA = "5";
    private static final String PROPERTY_COUNTRY_CODE = "ro.config.hw_optb";
    private static final String CHINA_CODE = "156";

    private SystemPropertiesUtil() {
        // private constructor
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /*
     * 查询方式封装
     *
     * @param key properties的key
     * @param def 当key没有查询到对应的value值，则返回该默认值
     * @return value
     */
    public static String getProp(String key, String def) {
        String value = null;
        try {
            // create() with no arguments builds an instance through the no-arg declared
            // constructor, and get(key, def) is then invoked on it.
            Object result = Reflect.Builder.on(SYSTEM_PROPERTIES_CLASS_NAME).create()
                    .call(METHOD_GET, String.class, String.class)
                    .invoke(key, def);
            if (!(result instanceof String)) {
                HiAILog.e(TAG, "it's not instanceof String");
                return def;
            }
            value = (String) result;
        } catch (Exception e) {
            // non-fatal, use default value
            HiAILog.e(TAG, "getPropError");
        }
        // Both an exception (value still null) and an empty string end at def; for example, an
        // unset key with def "0" returns "0".
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return def;
    }

    /**
     * 查询维测开关
     *
     * @return 打开或关闭维测开关
     */
    public static boolean isDebugOn() {
        // A missing property defaults to DEBUG_OFF, so only the exact value "1" turns debug on.
        String debugOnFlag = getProp(PROPERTY_DEBUG_ON, DEBUG_OFF);
        HiAILog.i(TAG, "debugOnFlag is:" + debugOnFlag);
        return DEBUG_ON.equals(debugOnFlag);
    }

    /**
     * 查询是否为公测版本
     *
     * @return true,公测版本。false, 正式版本
     */
    public static boolean isBetaType() {
        // The default is CHINA_RELEASE, so an unset property means not beta; only "3" or "5" count
        // as beta.
        String logUserType = getProp(PROPERTY_LOG_USER_TYPE, CHINA_RELEASE);
        HiAILog.i(TAG, "logUserType is:" + logUserType);
        return CHINA_BETA.equals(logUserType) || OVERSEA_BETA.equals(logUserType);
    }

    /**
     * getPropertyCountryCode
     *
     * @return country code
     */
    public static String getPropertyCountryCode() {
        // With an empty default, getProp returns "" when the property is missing.
        return getProp(PROPERTY_COUNTRY_CODE, "");
    }

    /**
     * is in china
     *
     * @return bool
     */
    public static boolean isChinaArea() {
        String countryCode = getPropertyCountryCode();
        // Returns false when the property is absent, since "" never equals CHINA_CODE.
        return CHINA_CODE.equals(countryCode);
    }
}
