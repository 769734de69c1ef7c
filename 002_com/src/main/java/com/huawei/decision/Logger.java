package com.huawei.decision;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Logger {
    // The log tag
    private static final String TAG = "DecisionServiceSdk";

    // Is the debug log opened
    private static boolean isDebugLogOn = isDebugOn();

    private static final String COLON = ": ";

    private static final String OVERSEA = "5";

    private static final String DOMESTIC_BETA = "3";

    private static final String PROPERTY_REGION = "ro.product.locale.region";

    private static final String PROPERTY_USER_TYPE = "ro.logsystem.usertype";

    private static final String DEBUG_OFF = "0";

    private static final String CHINA_CODE = "CN";

    private Logger() {
        /* do nothing */
    }

    private static boolean isDebugOn() {
        String region = getProp(PROPERTY_REGION, CHINA_CODE);
        // Region "CN" requires user type "3"; any other region requires "5". A missing region
        // counts as "CN", and a missing type as "0", which leaves debug off.
        String log = CHINA_CODE.equals(region) ? DOMESTIC_BETA : OVERSEA;
        String type = getProp(PROPERTY_USER_TYPE, DEBUG_OFF);
        return log.equals(type);
    }

    private static String getProp(String key, String defValue) {
        String value = defValue;
        try {
            // Read by reflection. If the class or method is absent, the error is logged and the
            // default is returned.
            Class<?> sp = Class.forName("com.huawei.android.os.SystemPropertiesEx");
            Method getMethod = sp.getDeclaredMethod("get", String.class, String.class);
            Object object = getMethod.invoke(sp.newInstance(), key, defValue);
            // A non-String or empty result falls back to defValue.
            if (!(object instanceof String)) {
                return defValue;
            }
            String str = (String) object;
            if (!TextUtils.isEmpty(str)) {
                value = str;
            }
        } catch (ClassNotFoundException | InstantiationException | NoSuchMethodException
            | IllegalAccessException | InvocationTargetException e) {
            Log.e(TAG, "SystemProperties get Error.");
        }
        return value;
    }

    /**
     * Method to operate debug log
     *
     * @param className The class name
     * @param context The message
     */
    public static void debug(String className, String context) {
        // Only debug output is gated. info, warn and error are always logged.
        if (isDebugLogOn) {
            Log.d(TAG, className + COLON + context);
        }
    }

    /**
     * Method that operates info log
     *
     * @param className The class name
     * @param context The message
     */
    public static void info(String className, String context) {
        Log.i(TAG, className + COLON + context);
    }

    /**
     * Method that operates error log
     *
     * @param className The class name
     * @param context The message
     */
    public static void error(String className, String context) {
        Log.e(TAG, className + COLON + context);
    }

    /**
     * Method that operates warn log
     *
     * @param className The class name
     * @param context The message
     */
    public static void warn(String className, String context) {
        Log.w(TAG, className + COLON + context);
    }
}
