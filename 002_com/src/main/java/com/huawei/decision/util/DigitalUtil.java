/*
 * Parses a decimal long from a string after trimming it, and falls back to the caller's default
 * when the string is empty or does not parse.
 */
package com.huawei.decision.util;

import android.text.TextUtils;

import com.huawei.decision.Logger;

public class DigitalUtil {
    private static final String TAG = "DigitalUtil";

    /**
     * 构建long类型数据.
     *
     * @param numberStr 传入string类型.
     * @param defaultValue 传入默认值.
     * @return 如果为空，则返回默认值
     */
    public static long getLong(String numberStr, long defaultValue) {
        Logger.info(TAG, "numberStr is:" + numberStr + "defaultValue is:" + defaultValue);
        // null and "" both return defaultValue without attempting a parse.
        if (TextUtils.isEmpty(numberStr)) {
            return defaultValue;
        }
        // Surrounding whitespace is removed first, so " 42 " parses as 42.
        String strValue = numberStr.trim();
        try {
            Logger.info(TAG, "strValue is:" + strValue);
            return Long.parseLong(strValue);
        } catch (NumberFormatException e) {
            Logger.error(TAG, "Long.parseLong Exception");
            return defaultValue;
        }
    }

    private DigitalUtil() {

    }
}
