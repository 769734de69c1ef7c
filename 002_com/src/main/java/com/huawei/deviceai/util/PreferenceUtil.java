package com.huawei.deviceai.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Thin wrapper over one private SharedPreferences file. Every accessor reads and writes that same
 * file, so keys from all callers share one namespace.
 */
public class PreferenceUtil {
    /**
     * Name of the backing preference file. Changing it leaves values stored earlier behind in the
     * old file.
     */
    private static final String NAME = "draleria_settings";

    private static PreferenceUtil sInstance;

    private PreferenceUtil() {

    }

    /**
     * Creates the single instance lazily. The method is synchronized so concurrent first calls
     * cannot create two. The instance holds no state, so all data lives in the file.
     */
    public static synchronized PreferenceUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PreferenceUtil();
        }
        return sInstance;
    }

    /**
     * Returns null when context is null instead of opening a file. Otherwise the name and mode are
     * passed through unchanged.
     */
    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        SharedPreferences result = null;
        if (context != null) {
            result = context.getSharedPreferences(name, mode);
        }
        return result;
    }

    /**
     * 获取boolean值
     *
     * @param context      context
     * @param key          key
     * @param defaultValue 默认值
     * @return 存储的值或默认值
     */
    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        // A null or empty key returns the default without touching storage.
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences preference = getSharedPreferences(context, NAME, Context.MODE_PRIVATE);
        // The stored type must match. A key written with another type makes this read throw
        // ClassCastException.
        return preference.getBoolean(key, defaultValue);
    }

    /**
     * 获取int值
     *
     * @param context      context
     * @param key          key
     * @param defaultValue 默认值
     * @return 存储的值或默认值
     */
    public int getInt(Context context, String key, int defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences preference = getSharedPreferences(context, NAME, Context.MODE_PRIVATE);
        return preference.getInt(key, defaultValue);
    }

    /**
     * 获取Long值
     *
     * @param context      context
     * @param key          key
     * @param defaultValue 默认值
     * @return 存储的值或默认值
     */
    public long getLong(Context context, String key, long defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences preference = getSharedPreferences(context, NAME, Context.MODE_PRIVATE);
        return preference.getLong(key, defaultValue);
    }

    /**
     * 获取String值
     *
     * @param context      context
     * @param key          key
     * @param defaultValue 默认值
     * @return 存储的值或默认值
     */
    public String getString(Context context, String key, String defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences preference = getSharedPreferences(context, NAME, Context.MODE_PRIVATE);
        return preference.getString(key, defaultValue);
    }

    /**
     * 检查指定key的数据是否已经存在
     *
     * @param context context
     * @param key     key
     * @return true：存在，false：不存在
     */
    public boolean isValueExist(Context context, String key) {
        // A null or empty key always reports the value as absent.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        SharedPreferences preference = getSharedPreferences(context, NAME, Context.MODE_PRIVATE);
        return preference.contains(key);
    }

    /**
     * 设置boolean值
     *
     * @param context context
     * @param key     key
     * @param value   需要存储的值
     */
    public void putBoolean(Context context, String key, boolean value) {
        // A null or empty key is ignored and nothing is written.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences preference = getSharedPreferences(context, NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(key, value);
        // apply updates the in-memory copy at once and writes to disk in the background. A read
        // right after sees the new value, but no write failure is reported.
        editor.apply();
    }

    /**
     * 设置int值
     *
     * @param context context
     * @param key     key
     * @param value   需要存储的值
     */
    public void putInt(Context context, String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences preference = getSharedPreferences(context, NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * 设置long值
     *
     * @param context context
     * @param key     key
     * @param value   需要存储的值
     */
    public void putLong(Context context, String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences preference = getSharedPreferences(context, NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * 设置String值
     *
     * @param context context
     * @param key     key
     * @param value   需要存储的值
     */
    public void putString(Context context, String key, String value) {
        // An empty or null value is also ignored, so it never clears an earlier value under the
        // key. removeKey is the way to delete one.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        SharedPreferences preference = getSharedPreferences(context, NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * 根据key清除数据
     *
     * @param context context
     * @param key     key
     */
    public void removeKey(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences preference = getSharedPreferences(context, NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // Removing a key that is not present has no effect.
        editor.remove(key);
        editor.apply();
    }
}
