package com.huawei.hiai.cloudpdk.utils;

import com.huawei.hiai.pdk.utils.HiAILog;

import android.text.TextUtils;

/**
 * system properties util will get some system configuration for you
 *
 */
public class SystemPropertiesUtil {
    private static final String TAG = "SystemPropertiesUtil";
    private static final String SYSTEM_PROPERTIES_CLASS_NAME = "android.os.SystemProperties";
    private static final String METHOD_GET = "get";
    private static final String PROPERTY_DEBUG_ON = "persist.sys.huawei.debug.on";
    private static final String DEBUG_ON = "1";
    private static final String DEBUG_OFF = "0";
    private static final String PROPERTY_COUNTRY_CODE = "ro.config.hw_optb";
    //发布版本
    private static final String CHINA_RELEASE = "1";
    //中国beta版本
    private static final String CHINA_BETA = "3";
    //海外beta版本
    private static final String OVERSEA_BETA = "5";
    private static final String CHINA_CODE = "156";
    private static final String PROPERTY_LOG_USER_TYPE = "ro.logsystem.usertype";

    private SystemPropertiesUtil() {
    }

    /**
     * use 'Reflect' to call android.os.Systemproperties
     *
     * @param key system property key
     * @param defaultValue default value of this key
     * @return string value
     */
    public static String getProp(String key, String defaultValue) {
        // android.os.SystemProperties is hidden API, so it is reached by reflection. Any
        // reflection failure falls through to defaultValue.
        String propValue = null;
        try {
            // create() builds an instance through the private no-arg constructor. get is static,
            // so that instance only satisfies the call chain.
            Object getObject = Reflect.Builder.on(SYSTEM_PROPERTIES_CLASS_NAME)
                    .create()
                    .call(METHOD_GET, String.class, String.class)
                    .invoke(key, defaultValue);
            if (getObject instanceof String) {
                propValue = (String) getObject;
            } else {
                HiAILog.e(TAG,"it's not instanceof String");
                return defaultValue;
            }
        } catch (ReflectiveOperationException | SecurityException ignored) {
            HiAILog.e(TAG,"getPropError");
        }
        // An empty property value is treated like a missing one and yields defaultValue.
        if (!TextUtils.isEmpty(propValue)) {
            return propValue;
        }
        return defaultValue;
    }

    /**
     * get Property Country Code.
     * @return country code
     */
    public static String getPropertyCountryCode() {
        // An empty string comes back when the property is unset, so isChinaArea() is false then.
        return getProp(PROPERTY_COUNTRY_CODE, "");
    }

    /**
     * check this device is coming with Chinese market
     *
     * @return true for China area
     */
    public static boolean isChinaArea() {
        if (CHINA_CODE.equals(getPropertyCountryCode())) {
            return true;
        }
        return false;
    }

    /**
     * 是否为开启DEBUG模式
     * @return true if debug mode is on
     */
    public static boolean isDebugOn() {
        // Anything other than "1", including an unset property, counts as off.
        String debugOnFlag = getProp(PROPERTY_DEBUG_ON, DEBUG_OFF);
        HiAILog.i(TAG,"debugOnFlag is:" + debugOnFlag);
        if (DEBUG_ON.equals(debugOnFlag)) {
            return true;
        }
        return false;
    }

    /**
     * BETA版本判定
     * @return true for a beta build
     */
    public static boolean isBetaType() {
        // An unset property defaults to the release value, so it is not treated as beta.
        String logUserType = getProp(PROPERTY_LOG_USER_TYPE, CHINA_RELEASE);
        HiAILog.i(TAG,"logUserType is:" + logUserType);
        // 校验是否为beta版本
        if (CHINA_BETA.equals(logUserType) || OVERSEA_BETA.equals(logUserType)) {
            return true;
        } else {
            return false;
        }
    }
}
