/*
 * Keeps one SharedPreferences handle for the whole process and routes typed reads and writes
 * through it. Each write opens its own editor and finishes with apply, so the in-memory values
 * change at once while the disk write happens in the background. initBoolean adds a one-time
 * migration in which a new key takes its first value from an older key.
 */
package app.util3;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.draleria.base.AppContext;

import java.util.Map;

/**
 * Lazily created process-wide wrapper around the private "draleria_settings" preferences file. Empty
 * or null keys are ignored on every read and write.
 */
public class DraleRiaSettings {
    /**
     * Created on the first getInstance call; the synchronized getter ensures concurrent first
     * callers share one instance.
     */
    private static DraleRiaSettings instance = null;

    private SharedPreferences preferences = null;

    private DraleRiaSettings() {
        // Reads the application context, so AppContext must be ready before the first getInstance
        // call.
        preferences = getSharedPreferences2(AppContext.getAppContext(), "draleria_settings", Context.MODE_PRIVATE);
    }

    public static synchronized DraleRiaSettings getInstance() {
        if (instance == null) {
            instance = new DraleRiaSettings();
        }
        return instance;
    }

    /**
     * A null context falls back to the application context.
     */
    public static SharedPreferences getSharedPreferences2(Context context, String name, int mode) {
        Context contextTemp = context;
        if (contextTemp == null) {
            contextTemp = AppContext.getAppContext();
        }
        return contextTemp.getSharedPreferences(name, mode);
    }

    public boolean getBoolean(String key, boolean defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        return preferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        return preferences.getString(key, defValue);
    }

    /**
     * If key is absent, it is seeded once with oldKey's value (false when oldKey is empty or
     * unset); later calls leave it as is. Example: key unset and oldKey true stores true and
     * returns true. oldKey itself is kept.
     */
    public boolean initBoolean(String key, String oldKey) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        if (!preferences.contains(key)) {
            putBoolean(key, getBoolean(oldKey, false));
        }

        // apply has already updated the in-memory map, so the value just written is read back.
        return getBoolean(key, false);
    }

    /**
     * 是否头包含指定key
     *
     * @param key 关键key
     */
    public boolean contains(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return preferences.contains(key);
    }

    /**
     * 存boolean值
     *
     * @param key key
     */
    public void putBoolean(String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * 存int值
     *
     * @param key key
     */
    public void putInt(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * 存long值
     *
     * @param key key
     */
    public void putLong(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * 存string值
     *
     * @param key key
     */
    public void putString(String key, String value) {
        // Empty or null values are skipped, so an empty string cannot be stored and an existing
        // value is not cleared this way; use remove for that.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * 向配置文件增加多个属性值
     *
     * @param cv 属性值封装类
     */
    public void putAll(ContentValues cv) {
        if (cv == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        // Only String, Integer, Boolean, Float and Long values are written; null values and any
        // other type are skipped, keys are not checked for emptiness here, and all entries share a
        // single apply.
        for (Map.Entry<String, Object> entry : cv.valueSet()) {
            if (entry.getValue() instanceof String) {
                editor.putString(entry.getKey(), (String) entry.getValue());
            } else if (entry.getValue() instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) entry.getValue());
            } else if (entry.getValue() instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
            } else if (entry.getValue() instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) entry.getValue());
            } else if (entry.getValue() instanceof Long) {
                editor.putLong(entry.getKey(), (Long) entry.getValue());
            }
        }
        editor.apply();
    }

    public void remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }
}
