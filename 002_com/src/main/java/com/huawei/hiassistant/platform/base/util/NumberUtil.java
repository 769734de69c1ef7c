/*
 * Parses numeric strings into int, long or short and returns the caller's default instead of
 * throwing when the text is null, empty, malformed or out of range, logging the reason under the
 * caller's tag.
 */
package com.huawei.hiassistant.platform.base.util;

import android.text.TextUtils;

/**
 * 数字转换类
 *
 */
public class NumberUtil {
    private static final String LOG_EXCEPTION_STR = " exception with ";

    private NumberUtil() {

    }

    /**
     * parseInt
     *
     * @param value  value
     * @param defaultValue  defaultValue
     * @param tag  tag
     * @return int
     */
    public static int parseInt(String value, int defaultValue, String tag) {
        try {
            if (TextUtils.isEmpty(value)) {
                KitLog.warn(tag, "parseInt value is empty");
                return defaultValue;
            }
            // The default parameter doubles as the result and is overwritten only when parsing
            // succeeds, so "2147483648" overflows int, throws, and the original default is
            // returned.
            defaultValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            KitLog.warn(tag, "parseInt " + value + LOG_EXCEPTION_STR + e.getMessage());
        }
        return defaultValue;
    }

    /**
     * parseLong
     *
     * @param value  value
     * @param defaultValue  defaultValue
     * @param tag  tag
     * @return long
     */
    public static long parseLong(String value, long defaultValue, String tag) {
        try {
            if (TextUtils.isEmpty(value)) {
                KitLog.warn(tag, "parseLong value is empty");
                return defaultValue;
            }
            defaultValue = Long.parseLong(value);
        } catch (NumberFormatException e) {
            KitLog.warn(tag, "parseLong " + value + LOG_EXCEPTION_STR + e.getMessage());
        }
        return defaultValue;
    }

    /**
     * parseShort
     *
     * @param value  value
     * @param defaultValue  defaultValue
     * @param tag  tag
     * @return short
     */
    public static short parseShort(String value, short defaultValue, String tag) {
        try {
            if (TextUtils.isEmpty(value)) {
                KitLog.warn(tag, "parseShort value is empty");
                return defaultValue;
            }
            // Short covers -32768 to 32767, so "40000" returns the default; a value with
            // surrounding spaces such as " 5" also fails and returns the default.
            defaultValue = Short.parseShort(value);
        } catch (NumberFormatException e) {
            KitLog.warn(tag, "parseShort " + value + LOG_EXCEPTION_STR + e.getMessage());
        }
        return defaultValue;
    }
}
