/*
 * Reads and writes typed values in named SharedPreferences files opened with MODE_PRIVATE. Every
 * accessor first resolves the file through getSharedPreferences. That returns empty for a null
 * context, an empty name, or an IllegalStateException. In those cases getters return the caller's
 * default and the put and remove methods do nothing. Writes use apply, which updates memory at
 * once and writes to disk asynchronously without reporting failure.
 */
package com.huawei.hiai.tts.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Sp工具类
 */
public class SpUtil {
    private static final String TAG = "SpUtil";

    private SpUtil() {
    }

    /**
     * Builds the package name followed by "_preferences"; for example, com.example.app becomes
     * com.example.app_preferences. A null context gives "", which getSharedPreferences then
     * rejects.
     */
    public static String getDefaultSharedPreferencesName(Context context) {
        if (context == null) {
            return "";
        } else {
            return context.getPackageName() + "_preferences";
        }
    }

    /**
     * 获取存储的key-value
     *
     * @return Map
     */
    public static Map<String, ?> getAll(Context context, String sharedPreferencesName) {
        // When the file is unavailable this returns a fresh empty HashMap. Otherwise it returns
        // the map from SharedPreferences, which Android documents must not be modified.
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName).orElse(null);
        if (sharedPreferences == null) {
            return new HashMap<>();
        }
        return sharedPreferences.getAll();
    }

    public static boolean getBoolean(Context context, String sharedPreferencesName, String key, boolean defValue) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName).orElse(null);
        if (sharedPreferences == null) {
            return defValue;
        }
        // A missing key yields defValue. A key stored under another type makes the platform throw
        // ClassCastException, which is not caught here.
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static float getFloat(Context context, String sharedPreferencesName, String key, float defValue) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName).orElse(null);
        if (sharedPreferences == null) {
            return defValue;
        }
        return sharedPreferences.getFloat(key, defValue);
    }

    /**
     * 通过key获取存储的int数据
     *
     * @param key key
     * @return value
     */
    public static int getInt(Context context, String sharedPreferencesName, String key, int defValue) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName).orElse(null);
        if (sharedPreferences == null) {
            return defValue;
        }
        // A key stored as another type, such as a long, makes getInt throw ClassCastException
        // instead of returning defValue.
        return sharedPreferences.getInt(key, defValue);
    }

    /**
     * 通过key获取存储的long数据
     *
     * @param key key
     * @return value
     */
    public static long getLong(Context context, String sharedPreferencesName, String key, long defValue) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName).orElse(null);
        if (sharedPreferences == null) {
            return defValue;
        }
        return sharedPreferences.getLong(key, defValue);
    }

    /**
     * 获取SharedPreferences
     *
     * @return Optional
     */
    private static Optional<SharedPreferences> getSharedPreferences(Context context, String sharedPreferencesName) {
        // This null check and the empty-name check keep context.getSharedPreferences from ever
        // receiving bad arguments.
        if (context == null) {
            TLog.e(TAG, "getSharedPreferences context is null");
            return Optional.empty();
        }
        if (TextUtils.isEmpty(sharedPreferencesName)) {
            TLog.e(TAG, "getSharedPreferences fileName is empty");
            return Optional.empty();
        }
        try {
            // Any IllegalStateException raised while opening the file is logged and treated the
            // same as an unavailable file.
            return Optional.ofNullable(context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE));
        } catch (IllegalStateException e) {
            TLog.e(TAG, "getSharedPreferences IllegalStateException: " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * 通过key获取存储的String数据
     *
     * @param key key
     * @return value
     */
    public static String getString(Context context, String sharedPreferencesName, String key, String defValue) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName).orElse(null);
        if (sharedPreferences == null) {
            return defValue;
        }
        // defValue is returned as given, so a null default can yield null.
        return sharedPreferences.getString(key, defValue);
    }

    /**
     * 存入数据
     *
     * @param key   key
     * @param value value
     */
    public static void putBoolean(Context context, String sharedPreferencesName, String key, boolean value) {
        // Each put creates its own editor and applies it at once; batching several keys takes
        // several separate applies.
        getSharedPreferences(context, sharedPreferencesName).ifPresent(sharedPreferences -> sharedPreferences.edit().putBoolean(key, value).apply());
    }

    /**
     * 存入数据
     *
     * @param key   key
     * @param value value
     */
    public static void putFloat(Context context, String sharedPreferencesName, String key, float value) {
        getSharedPreferences(context, sharedPreferencesName).ifPresent(sharedPreferences -> sharedPreferences.edit().putFloat(key, value).apply());
    }

    /**
     * 存入数据
     *
     * @param key   key
     * @param value value
     */
    public static void putInt(Context context, String sharedPreferencesName, String key, int value) {
        getSharedPreferences(context, sharedPreferencesName).ifPresent(sharedPreferences -> sharedPreferences.edit().putInt(key, value).apply());
    }

    /**
     * 存入数据
     *
     * @param key   key
     * @param value value
     */
    public static void putLong(Context context, String sharedPreferencesName, String key, long value) {
        getSharedPreferences(context, sharedPreferencesName).ifPresent(sharedPreferences -> sharedPreferences.edit().putLong(key, value).apply());
    }

    /**
     * 存入数据
     *
     * @param key   key
     * @param value value
     */
    public static void putString(Context context, String sharedPreferencesName, String key, String value) {
        // Passing a null value through putString behaves like removing the key, as the Editor
        // contract defines.
        getSharedPreferences(context, sharedPreferencesName).ifPresent(sharedPreferences -> sharedPreferences.edit().putString(key, value).apply());
    }

    /**
     * remove对应key的数据
     *
     * @param key key
     */
    public static void remove(Context context, String sharedPreferencesName, String key) {
        // Removing a key that is not present leaves the file unchanged.
        getSharedPreferences(context, sharedPreferencesName).ifPresent(sharedPreferences -> sharedPreferences.edit().remove(key).apply());
    }
}
