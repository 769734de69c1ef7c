package app.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;

import app.util3.DraleRiaSettings;

/**
 * 用来获取和写入配置项
 */
public class SettingsHelper {
    /**
     * 获取存储界面数据
     *
     * @param key 为空直接返回defaultValue
     * @param defaultValue 默认值
     * @return 获取值
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        // An empty key returns defaultValue without touching storage; the same rule holds for
        // getInt and getLong.
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return DraleRiaSettings.getInstance().getBoolean(key, defaultValue);
    }

    /**
     * 获取存储界面数据
     *
     * @param key 为空直接返回defaultValue
     * @param defaultValue 默认值
     * @return 获取值
     */
    public static int getInt(String key, int defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return DraleRiaSettings.getInstance().getInt(key, defaultValue);
    }

    /**
     * 获取存储界面数据
     *
     * @param key 为空直接返回defaultValue
     * @param defaultValue 默认值
     * @return 获取值
     */
    public static long getLong(String key, long defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return DraleRiaSettings.getInstance().getLong(key, defaultValue);
    }

    /**
     * 获取存储界面数据
     *
     * @param key 为空直接返回空字符串
     * @param defaultValue 默认值
     * @return 获取值
     */
    public static String getString(String key, String defaultValue) {
        // Unlike the other getters, an empty key returns "" and ignores defaultValue.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        Context context = CarApplication.getAppContext();
        // Strings are read directly from the "bluetooth_device_name" preferences file, not through
        // DraleRiaSettings.getInstance().
        SharedPreferences preferences = context.getSharedPreferences("bluetooth_device_name",
                Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    /**
     * 保存存储界面数据
     *
     * @param key key
     * @param value value
     */
    public static void putBoolean(String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        DraleRiaSettings.getInstance().putBoolean(key, value);
    }

    /**
     * 保存存储界面数据
     *
     * @param key key
     * @param value value
     */
    public static void putInt(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        DraleRiaSettings.getInstance().putInt(key, value);
    }

    /**
     * 保存存储界面数据
     *
     * @param key key
     * @param value value
     */
    public static void putLong(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        DraleRiaSettings.getInstance().putLong(key, value);
    }

    /**
     * 保存存储界面数据
     *
     * @param key key
     * @param value value
     */
    public static void putString(String key, String value) {
        // An empty value is ignored, so a stored string cannot be overwritten with "" here.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        Context context = CarApplication.getAppContext();
        // Writes to the same file name as getString, opened through
        // DraleRiaSettings.getSharedPreferences2.
        SharedPreferences.Editor preferences = DraleRiaSettings.getSharedPreferences2(context,
                "bluetooth_device_name", Context.MODE_PRIVATE).edit();
        preferences.putString(key, value);
        // commit() writes synchronously on the calling thread.
        preferences.commit();
    }

    public static void remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        DraleRiaSettings.getInstance().remove(key);
    }
}
