package com.huawei.deviceai.util;

import android.text.TextUtils;

/**
 * NumberUtil.
 */
public class NumberUtil {

    /**
     * parseInt.
     *
     * @param value value
     * @param defaultValue defaultValue
     * @param tag tag
     * @return int value by str, if format error return defaultvalue.
     */
    public static int parseInt(String value, int defaultValue, String tag) {
        try {
            // Null or empty input returns defaultValue without an exception. There is no trimming,
            // so " 5" also falls back, while "+5" parses as 5 and "2147483648" overflows int and
            // falls back.
            if (TextUtils.isEmpty(value)) {
                LogUtils.w(tag, "parseInt value is empty");
                return defaultValue;
            }
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            LogUtils.w(tag, "parseInt " + value + " exception with " + e.getMessage());
            return defaultValue;
        }
    }

    /**
     * parseLong.
     *
     * @param value value
     * @param defaultValue defaultValue
     * @param tag tag
     * @return long value by str, if format error return defaultvalue.
     */
    public static long parseLong(String value, long defaultValue, String tag) {
        try {
            // Same rules within the long range; for example, "9223372036854775808" falls back.
            if (TextUtils.isEmpty(value)) {
                LogUtils.w(tag, "parseLong value is empty");
                return defaultValue;
            }
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            LogUtils.w(tag, "parseLong " + value + " exception with " + e.getMessage());
            return defaultValue;
        }
    }

    private NumberUtil() {
    }
}
