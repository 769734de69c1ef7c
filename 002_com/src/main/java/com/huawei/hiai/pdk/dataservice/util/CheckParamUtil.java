/*
 * Static checks that reject unusable list or map input by logging and throwing
 * IllegalArgumentException; input that passes returns silently.
 */
package com.huawei.hiai.pdk.dataservice.util;

import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;
import java.util.Map;

/**
 * 参数校验工具类
 */
public class CheckParamUtil {
    private static final String TAG = "CheckParamUtil";

    private CheckParamUtil() {
    }

    /**
     * 检查 values 是否符合要求
     *
     * @param values values列表
     */
    public static void checkListValues(List<String> values) throws IllegalArgumentException {
        // TextUtils.isEmpty is true for both null and "", so a list such as ["a", ""] fails the
        // same way as a null or empty list.
        if (values == null || values.isEmpty() || values.stream().anyMatch(TextUtils::isEmpty)) {
            HiAILog.e(TAG, "values is null or empty");
            throw new IllegalArgumentException("values is null or empty");
        }
    }

    /**
     * 检查 values 是否符合要求
     *
     * @param values values map
     */
    public static <T> void checkMapValues(Map<String, T> values) throws IllegalArgumentException {
        // Fails for a null or empty map, any null or empty key, or any null value; all of these
        // cases share one message.
        if (values == null || values.isEmpty()
            || values.entrySet().stream().anyMatch(it -> TextUtils.isEmpty(it.getKey()) || it.getValue() == null)) {
            HiAILog.e(TAG, "values is null or empty");
            throw new IllegalArgumentException("values is null or empty");
        }
    }
}
