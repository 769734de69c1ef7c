/*
 * Wraps Bundle reads so that a missing bundle, an empty key or a read that throws (such as a
 * BadParcelableException while unparcelling) gives a fallback value instead of an exception. Each
 * getter checks the bundle and key, either directly or through the overload it delegates to. On a
 * failed check it logs a warning and returns its fallback. Otherwise it reads inside a try block,
 * logs the exception class if the read fails, and falls back again. getBundle is built on
 * getParcelable and casts the Optional's content to Bundle. No state is kept, and every method is
 * static.
 */
package com.huawei.draleria.qqmusic.common.utils;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Optional;

/**
 * Bundle工具类
 *
 */
public class BundleUtils {
    /**
     * int数据初始默认值
     */
    public static final int DEFAULT_INT_VALUE = -1;

    public static final String TAG = "BundleUtils ";

    /**
     * Bundle是否valid
     *
     * @param bundle bundle
     * @return true 是
     */
    public static boolean isBundleValid(Bundle bundle) {
        // Unlike the getters, this does not use isEmpty, so an empty non-null bundle is still
        // read. The result is false only for a null bundle or when the read throws. Otherwise it
        // is whatever the read returns, with true as the default.
        boolean isBundleValid = false;
        try {
            if (bundle != null) {
                isBundleValid = bundle.getBoolean("", true);
            }
        } catch (BadParcelableException e) {
            LogUtils.error(TAG, "isBundleValid BadParcelableException ");
        } catch (Exception e) {
            LogUtils.error(TAG, "isBundleValid has unknown exception : " + e.getClass());
        }
        return isBundleValid;
    }

    /**
     * bundle是否为空
     *
     * @param bundle bundle
     * @return 是否为空
     */
    public static boolean isEmpty(Bundle bundle) {
        // Null counts as empty, so callers need no separate null check. Every getter relies on
        // this to return its fallback for a null bundle.
        return (bundle == null || bundle.isEmpty());
    }

    /**
     * 通过key从bundle中获取String。
     *
     * @param bundle bundle
     * @param key key
     * @return 通过key获取到的String
     */
    public static String getString(Bundle bundle, String key) {
        // Delegates with an empty-string default, so a missing key gives "" rather than null.
        return getString(bundle, key, "");
    }

    /**
     * 通过key从bundle中获取String。
     *
     * @param bundle bundle
     * @param key key
     * @return 通过key获取到的String
     */
    public static String getString(Bundle bundle, String key, String defaultValue) {
        // This early return hands back defaultValue unchanged, even when it is null.
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            LogUtils.warn(TAG, "getString bundle is null");
            return defaultValue;
        }
        // This pre-set value is returned only when the read throws, and then a null or empty
        // defaultValue becomes "". For example, getString(b, "k", null) returns "" on a
        // BadParcelableException but null for a missing key.
        String result = TextUtils.isEmpty(defaultValue) ? "" : defaultValue;
        try {
            result = bundle.getString(key, defaultValue);
        } catch (BadParcelableException e) {
            LogUtils.error(TAG, "getString BadParcelableException ");
        } catch (Exception e) {
            LogUtils.error(TAG, "getString has unknown exception : " + e.getClass());
        }
        return result;
    }

    /**
     * 通过key从bundle中获取int。
     *
     * @param bundle bundle
     * @param key key
     * @return key Value
     */
    public static int getInt(Bundle bundle, String key) {
        // Delegates with -1, so a stored -1 cannot be told apart from an absent key.
        return getInt(bundle, key, DEFAULT_INT_VALUE);
    }

    /**
     * 通过key从bundle中获取int。
     *
     * @param bundle bundle
     * @param key key
     * @return key Value
     */
    public static int getInt(Bundle bundle, String key, int defaultValue) {
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            LogUtils.warn(TAG, "getInt intent is null");
            return defaultValue;
        }
        // Pre-set so that a read that throws returns defaultValue, the same result as a missing
        // key or a value of another type.
        int result = defaultValue;
        try {
            result = bundle.getInt(key, defaultValue);
        } catch (BadParcelableException e) {
            LogUtils.error(TAG, "getInt BadParcelableException ");
        } catch (Exception e) {
            LogUtils.error(TAG, "getInt has unknown exception : " + e.getClass());
        }
        return result;
    }

    /**
     * 通过key从bundle中获取long。
     *
     * @param bundle bundle
     * @param key key
     * @return key Value
     */
    public static long getLong(Bundle bundle, String key, long defaultValue) {
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            LogUtils.warn(TAG, "getLong intent is null");
            return defaultValue;
        }
        // As in getInt, the fallback covers a failed check, a missing key and a read that throws
        // alike.
        long result = defaultValue;
        try {
            result = bundle.getLong(key, defaultValue);
        } catch (BadParcelableException e) {
            LogUtils.error(TAG, "getLong BadParcelableException ");
        } catch (Exception e) {
            LogUtils.error(TAG, "getLong has unknown exception : " + e.getClass());
        }
        return result;
    }

    /**
     * 通过key从bundle中获取boolean。
     *
     * @param bundle bundle
     * @param key    key
     * @return 通过key获取到的boolean
     */
    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            LogUtils.warn(TAG, "getBoolean bundle is null");
            return defaultValue;
        }
        boolean result = defaultValue;
        try {
            result = bundle.getBoolean(key, defaultValue);
        } catch (BadParcelableException e) {
            LogUtils.error(TAG, "getBoolean BadParcelableException ");
        } catch (Exception e) {
            LogUtils.error(TAG, "getBoolean has unknown exception : " + e.getClass());
        }
        return result;
    }

    /**
     * 通过key从bundle中获取Bundle。
     *
     * @param bundle bundle
     * @param key    key
     * @return 通过key获取到的Bundle
     */
    public static Bundle getBundle(Bundle bundle, String key) {
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            LogUtils.warn(TAG, "getBundle bundle is null");
            // Returns a fresh empty Bundle rather than null, so callers can read from the result
            // directly.
            return new Bundle();
        }
        // The cast here is checked against Bundle, outside getParcelable's try block. A Parcelable
        // of another type under the key therefore throws ClassCastException to the caller. The
        // fallback Bundle is built on every call, even when it is not used.
        return (Bundle) getParcelable(bundle, key).orElse(new Bundle());
    }

    /**
     * 从Bundle中通过key，获取Parcelable。
     *
     * @param bundle bundle
     * @param key    key
     * @return 通过key获取到的Parcelable
     */
    public static <T extends Parcelable> Optional<T> getParcelable(Bundle bundle, String key) {
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            LogUtils.warn(TAG, "getParcelable intent is null");
            return Optional.empty();
        }
        try {
            // ofNullable turns an absent key into Optional.empty. T is not checked here, so a
            // wrong type shows up only where the caller uses the value as T.
            return Optional.ofNullable(bundle.getParcelable(key));
        } catch (BadParcelableException e) {
            LogUtils.error(TAG, "getParcelable BadParcelableException ");
        } catch (Exception e) {
            LogUtils.error(TAG, "getParcelable has unknown exception : " + e.getClass());
        }
        return Optional.empty();
    }

    /**
     * 从Bundle中通过key，获取List<String>
     *
     * @param bundle bundle
     * @param key    key
     * @return 通过key获取到的List<String>
     */
    public static ArrayList<String> getStringArrayList(Bundle bundle, String key) {
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            LogUtils.warn(TAG, "getStringArrayList bundle or key is null");
            return new ArrayList<>(0);
        }
        try {
            // Unlike the guard and error paths, a missing key passes through the Bundle's own
            // result, which is null, so callers may still get null.
            return bundle.getStringArrayList(key);
        } catch (BadParcelableException e) {
            LogUtils.error(TAG, "getStringArrayList BadParcelableException ");
        } catch (Exception e) {
            LogUtils.error(TAG, "getStringArrayList has unknown exception : " + e.getClass());
        }
        return new ArrayList<>(0);
    }

    /**
     * 从Bundle中通过key，获取String[]
     *
     * @param bundle bundle
     * @param key    key
     * @return 通过key获取到的String[]
     */
    public static String[] getStringArray(Bundle bundle, String key) {
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            LogUtils.warn(TAG, "getStringArray intent is null");
            return new String[0];
        }
        try {
            // As in getStringArrayList, a missing key returns the Bundle's null, while failed
            // checks and exceptions give an empty array.
            return bundle.getStringArray(key);
        } catch (BadParcelableException e) {
            LogUtils.error(TAG, "getStringArray BadParcelableException ");
        } catch (Exception e) {
            LogUtils.error(TAG, "getStringArray has unknown exception : " + e.getClass());
        }
        return new String[0];
    }

    /**
     * 从Bundle中通过key，获取boolean[]
     *
     * @param bundle bundle
     * @param key    key
     * @return 通过key获取到的boolean[]
     */
    public static boolean[] getBooleanArray(Bundle bundle, String key) {
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            LogUtils.warn(TAG, "getBooleanArray intent is null");
            return new boolean[0];
        }
        try {
            // A missing key returns null from the Bundle; only failed checks and exceptions give
            // an empty array.
            return bundle.getBooleanArray(key);
        } catch (BadParcelableException e) {
            LogUtils.error(TAG, "getBooleanArray BadParcelableException ");
        } catch (Exception e) {
            LogUtils.error(TAG, "getBooleanArray has unknown exception : " + e.getClass());
        }
        return new boolean[0];
    }
}
