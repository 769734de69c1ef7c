/*
 * Stand-in for the maker UI kit's reflection helpers (com.huawei.uikit.hwcommon.utils.HwReflectUtil).
 */
package com.huawei.uikit.hwcommon.utils;

import android.util.Log;

import java.lang.reflect.Field;

public class HwReflectUtil {
    private static final String TAG = "HwReflectUtil";

    private HwReflectUtil() {
    }

    /** Sets the field of the class on the target to the value. */
    public static void setObject(String fieldName, Object target, Object value, Class<?> clazz) {
        if (fieldName == null || clazz == null) {
            return;
        }
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(target, value);
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            Log.w(TAG, "setObject " + fieldName + ": " + e.getMessage());
        }
    }

    /** Returns the field of the class on the target, or null. */
    public static Object getObject(Object target, String fieldName, Class<?> clazz) {
        if (fieldName == null || clazz == null) {
            return null;
        }
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            Log.w(TAG, "getObject " + fieldName + ": " + e.getMessage());
            return null;
        }
    }
}
