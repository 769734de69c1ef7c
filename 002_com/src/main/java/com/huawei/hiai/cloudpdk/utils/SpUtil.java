package com.huawei.hiai.cloudpdk.utils;

import com.huawei.hiai.pdk.utils.HiAILog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.ArrayMap;

import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.Optional;

/**
 * SharedPreferences access helpers.
 *
 */
public class SpUtil {
    /**
     * Accessors never throw when the context is null or the file can't be opened. Reads return the
     * default or an empty map, and writes return false.
     */
    private static final String TAG = "SpUtil";

    private SpUtil() {
    }

    /**
     * get all data.
     *
     * @param context context
     * @return all data map
     */
    public static Map<String, ?> getAllData(Context context) {
        // The failure result is a fresh mutable ArrayMap. On success, the map from getAll()
        // belongs to SharedPreferences and must not be modified.
        SharedPreferences preferences = getDefaultSharedPreferences(context).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG,"preferences is null at getAllData");
            return new ArrayMap<>();
        }
        return preferences.getAll();
    }

    /**
     * get all data By PrefName.
     *
     * @param context  context
     * @param prefName prefName
     * @return all data map
     */
    public static Map<String, ?> getAllDataByPrefName(Context context, String prefName) {
        SharedPreferences preferences = getSharedPreferences(context, prefName).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG,"preferences is null at getAllDataByPrefName");
            return new ArrayMap<>();
        }
        return preferences.getAll();
    }

    /**
     * get default SharedPreferences.
     *
     * @param context context
     * @return SharedPreferences
     */
    private static Optional<SharedPreferences> getDefaultSharedPreferences(Context context) {
        if (context == null) {
            HiAILog.e(TAG,"context is null at getDefaultSharedPreferences");
            return Optional.empty();
        }
        // Files live in device-protected storage, so they can be read before the user unlocks
        // after boot. Every method resolves storage the same way, so reads and writes see the same
        // file.
        Context storageContext = ContextCompat.createDeviceProtectedStorageContext(context);
        // ContextCompat returns null below API 24; the plain context is used then.
        if (storageContext == null) {
            HiAILog.w(TAG,"storageContext is null at getDefaultSharedPreferences");
            storageContext = context;
        }
        SharedPreferences preferences = null;
        // Opening preferences can throw IllegalStateException, for example while
        // credential-protected storage is still locked. That case is logged and reported as empty.
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(storageContext);
        } catch (IllegalStateException e) {
            HiAILog.e(TAG,"getDefaultSharedPreferences occur IllegalStateException");
        }
        return Optional.ofNullable(preferences);
    }

    /**
     * get Pref Boolean.
     *
     * @param context context
     * @param key     key
     * @param defVal  defVal
     * @return boolean value
     */
    public static boolean getPrefBoolean(Context context, String key, boolean defVal) {
        SharedPreferences preferences = getDefaultSharedPreferences(context).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG,"preferences is null at getPrefBoolean");
            return defVal;
        }
        // getBoolean throws ClassCastException if the key holds another type; this is not caught
        // here.
        return preferences.getBoolean(key, defVal);
    }

    /**
     * get Pref Int.
     *
     * @param context context
     * @param key     key
     * @param defVal  defVal
     * @return int value
     */
    public static int getPrefInt(Context context, String key, int defVal) {
        SharedPreferences preferences = getDefaultSharedPreferences(context).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG,"preferences is null at getPrefInt");
            return defVal;
        }
        return preferences.getInt(key, defVal);
    }

    /**
     * get Pref Long.
     *
     * @param context context
     * @param key     key
     * @param defVal  defVal
     * @return long value
     */
    public static long getPrefLong(Context context, String key, long defVal) {
        SharedPreferences preferences = getDefaultSharedPreferences(context).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG,"preferences is null at getPrefLong");
            return defVal;
        }
        return preferences.getLong(key, defVal);
    }

    /**
     * get Pref String.
     *
     * @param context context
     * @param key     key
     * @param defVal  defVal
     * @return String value
     */
    public static String getPrefString(Context context, String key, String defVal) {
        SharedPreferences preferences = getDefaultSharedPreferences(context).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG,"preferences is null at getPrefString");
            return defVal;
        }
        // The result can be null only when defVal is null or null was stored.
        return preferences.getString(key, defVal);
    }

    /**
     * get Pref String by prefName.
     *
     * @param context  context
     * @param prefName prefName
     * @param key      key
     * @param defVal   defVal
     * @return String value
     */
    public static String getPrefStringByPrefName(Context context, String prefName, String key, String defVal) {
        // prefName selects a separate file from the default one used by the overloads without
        // prefName.
        SharedPreferences preferences = getSharedPreferences(context, prefName).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG,"preferences is null at getPrefStringByPrefName");
            return defVal;
        }
        return preferences.getString(key, defVal);
    }

    /**
     * get SharedPreferences.
     *
     * @param context  context
     * @param prefName prefName
     * @return SharedPreferences
     */
    private static Optional<SharedPreferences> getSharedPreferences(Context context, String prefName) {
        if (context == null) {
            HiAILog.e(TAG,"context is null at getSharedPreferences");
            return Optional.empty();
        }
        Context storageContext = ContextCompat.createDeviceProtectedStorageContext(context);
        if (storageContext == null) {
            HiAILog.w(TAG,"storageContext is null at getSharedPreferences");
            storageContext = context;
        }
        SharedPreferences preferences = null;
        try {
            // MODE_PRIVATE keeps the file readable only by this app's uid.
            preferences = storageContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        } catch (IllegalStateException e) {
            HiAILog.e(TAG,"getSharedPreferences occur IllegalStateException");
        }
        return Optional.ofNullable(preferences);
    }

    /**
     * remove Pref.
     *
     * @param context context
     * @param key     key
     * @return true:success
     */
    public static boolean removePref(Context context, String key) {
        SharedPreferences preferences = getDefaultSharedPreferences(context).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG,"preferences is null at removePref");
            return false;
        }
        // commit() writes synchronously, blocking the calling thread on disk I/O. It returns false
        // if the write fails.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        return editor.commit();
    }


    /**
     * remove Pref String by PrefName.
     *
     * @param context  context
     * @param prefName prefName
     * @param key      key
     * @return true:success
     */
    public static boolean removePrefStringByPrefName(Context context, String prefName, String key) {
        SharedPreferences preferences = getSharedPreferences(context, prefName).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG,"preferences is null at removePrefStringByPrefName");
            return false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * store Pref Boolean.
     *
     * @param context context
     * @param key     key
     * @param val     val
     * @return true:success
     */
    public static boolean storePrefBoolean(Context context, String key, boolean val) {
        SharedPreferences preferences = getDefaultSharedPreferences(context).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG,"preferences is null at storePrefBoolean");
            return false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, val);
        return editor.commit();
    }

    /**
     * store Pref Int.
     *
     * @param context context
     * @param key     key
     * @param val     val
     * @return true:success
     */
    public static boolean storePrefInt(Context context, String key, int val) {
        SharedPreferences preferences = getDefaultSharedPreferences(context).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG,"preferences is null at storePrefInt");
            return false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, val);
        return editor.commit();
    }

    /**
     * store Pref Long.
     *
     * @param context context
     * @param key     key
     * @param val     val
     * @return true:success
     */
    public static boolean storePrefLong(Context context, String key, long val) {
        SharedPreferences preferences = getDefaultSharedPreferences(context).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG,"preferences is null at storePrefLong");
            return false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, val);
        return editor.commit();
    }

    /**
     * store Pref String.
     *
     * @param context context
     * @param key     key
     * @param val     val
     * @return true:success
     */
    public static boolean storePrefString(Context context, String key, String val) {
        SharedPreferences preferences = getDefaultSharedPreferences(context).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG,"preferences is null at storePrefString");
            return false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        // Storing a null value removes the key instead of saving null.
        editor.putString(key, val);
        return editor.commit();
    }

    /**
     * store Pref String by PrefName.
     *
     * @param context  context
     * @param prefName prefName
     * @param key      key
     * @param val      val
     * @return true:success
     */
    public static boolean storePrefStringByPrefName(Context context, String prefName, String key, String val) {
        SharedPreferences preferences = getSharedPreferences(context, prefName).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG,"preferences is null at storePrefStringByPrefName");
            return false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, val);
        return editor.commit();
    }

    /**
     * get Pref String.
     *
     * @param context  context
     * @param prefName prefName
     * @param key      key
     * @param defVal   defVal
     * @return String value
     */
    public static String getPrefString(Context context, String prefName, String key, String defVal) {
        // Same as getPrefStringByPrefName. With four arguments this reads the named file, not the
        // default one.
        SharedPreferences preferences = getSharedPreferences(context, prefName).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG,"preferences is null at getPrefString");
            return defVal;
        }
        return preferences.getString(key, defVal);
    }

    /**
     * store Pref String in the named preferences.
     *
     * @param context  context
     * @param prefName prefName
     * @param key      key
     * @param val      val
     * @return true:success
     */
    public static boolean storePrefString(Context context, String prefName, String key, String val) {
        // Same behaviour as storePrefStringByPrefName.
        SharedPreferences preferences = getSharedPreferences(context, prefName).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG,"preferences is null at storeGrsPrefUrl");
            return false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, val);
        return editor.commit();
    }
}
