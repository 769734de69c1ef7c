package com.huawei.hiai.tts.sdk;

import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is for get system property description.
 */
public class SystemPropertyUtils {
    /**
     * Verion array length.
     */
    private static final int VERSION_ARRAY_LENGTH = 4;
    private static final String TAG = "SystemPropertyUtils";
    private static final String SYSTEM_PROPERTIES_CLASS_NAME = "android.os.SystemProperties";
    private static final String METHOD_GET = "get";
    /**
     * Index of the fourth part, of which only the first three characters are compared.
     */
    private static final int VERSION_END_INDEX = 3;
    private static final int DEFAULT_INT_VALUE = -1;
    private static final int INVALID_VERSION = -1;
    private static final String SPACE = " ";

    /**
     * Compare first verion to second verion. 
     * @param firstVersion first verion.
     * @param secondVersion second verion.
     * @return if fisrt verion greater thanequal second verion return true, otherwise return false.
     */
    public static boolean compareVersion(String firstVersion, String secondVersion) {
        HiAILog.i(TAG, "firstVer:" + firstVersion + ", secondVer:" + secondVersion);
        if (TextUtils.isEmpty(firstVersion) || TextUtils.isEmpty(secondVersion)) {
            return false;
        }
        try {
            String[] firstVersions = firstVersion.split(SPACE)[0].split("\\.");
            String[] secondVersions = secondVersion.split(SPACE)[0].split("\\.");
            long firInt = INVALID_VERSION;
            long secondInt = INVALID_VERSION;
            for (int i = 0; i < VERSION_ARRAY_LENGTH; i++) {
                if (i == VERSION_END_INDEX) {
                    // only the first three digits of the last part are compared
                    firInt = Long.parseLong(firstVersions[i].substring(0, 3));
                    secondInt = Long.parseLong(secondVersions[i].substring(0, 3));
                } else {
                    firInt = Long.parseLong(firstVersions[i]);
                    secondInt = Long.parseLong(secondVersions[i]);
                }
                if (firInt > secondInt) {
                    return true;
                }
                if (firInt < secondInt) {
                    return false;
                }
            }
            HiAILog.i(TAG, "compareVersion firInt = " + firInt + ", secondInt = " + secondInt);
            // Reached only when all four parts are equal, so equal versions return true.
            return (firInt >= secondInt);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            // A non-numeric part, as in "11.a.0.100", or a missing or short part makes the result
            // false.
            return false;
        }
    }

    /**
     * Get emui verion code.
     * @return return emui verion code.
     */
    public static int getEMUIVersionCode() {
        HiAILog.i(TAG, "getEMUIVersionCode");
        String emuiversion = getStringProp("ro.build.version.emui", "");
        if (TextUtils.isEmpty(emuiversion)) {
            return DEFAULT_INT_VALUE;
        }
        // Every non-digit is removed, so "EmotionUI_11.0.0" gives 1100. A value with no digits, or
        // too many digits for an int, fails parsing and returns -1.
        Pattern intPatten = Pattern.compile("[^0-9]");
        Matcher matcher = intPatten.matcher(emuiversion);
        String versionCode = matcher.replaceAll("").trim();
        try {
            return Integer.parseInt(versionCode);
        } catch (NumberFormatException e) {
            HiAILog.e(TAG, "getVersionCode NumberFormatException");
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * Get system property value by key getStringProp.
     * @param key get value key.
     * @param defaultValue default value.
     * @return return system property value by key.
     */
    public static String getStringProp(String key, String defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        String result = defaultValue;
        try {
            // android.os.SystemProperties is a hidden platform class, so it is reached by
            // reflection. Its get method is static, so the target passed to invoke is ignored.
            Class classType = Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);
            Method method = classType.getMethod(METHOD_GET, new Class[]{String.class, String.class});
            Object value = method.invoke(classType, new Object[]{key, defaultValue});
            if (value instanceof String) {
                result = (String) value;
            }
            // An empty property value is treated the same as a missing one.
            if (TextUtils.isEmpty(result)) {
                result = defaultValue;
            }
        } catch (ClassNotFoundException e) {
            HiAILog.e(TAG, "getStringProp ClassNotFoundException: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            HiAILog.e(TAG, "getStringProp NoSuchMethodException: " + e.getMessage());
        } catch (SecurityException e) {
            HiAILog.e(TAG, "getStringProp SecurityException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            HiAILog.e(TAG, "getStringProp IllegalAccessException: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            HiAILog.e(TAG, "getStringProp IllegalArgumentException: " + e.getMessage());
        } catch (InvocationTargetException e) {
            HiAILog.e(TAG, "getStringProp InvocationTargetException: " + e.getMessage());
        }
        return result;
    }

    private SystemPropertyUtils() {
    }

    /**
     * Get whether the device region is outside CN.
     * @return if CN region return false, otherwise return true.
     */
    public static boolean isOversea() {
        // A missing region reads as empty and counts as overseas. The match is case-insensitive.
        String region = getStringProp("ro.product.locale.region", "");
        return !"CN".equalsIgnoreCase(region);
    }
}
