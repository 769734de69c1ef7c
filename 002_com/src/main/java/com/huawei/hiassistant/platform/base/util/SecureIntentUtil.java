/*
 * Wraps Bundle and Intent getters so that a null container, or any RuntimeException thrown while
 * reading (such as a failed unparcel), is logged and replaced by a fallback instead of crashing
 * the caller. The fallback differs by method: the caller's default, null, an empty Bundle, list,
 * array or string. A missing key usually gives whatever the platform getter returns for a missing
 * key, which can be null even where the failure fallback is not. The transfer methods build on
 * these getters to copy one extra to another Intent only when the source has it.
 */
package com.huawei.hiassistant.platform.base.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Optional;

/**
 * 获取intent时调用此方法，做兜底防止crash
 *
 */
public class SecureIntentUtil {
    private static final String TAG = "SecureIntentUtil";

    private SecureIntentUtil() {

    }

    /**
     * Returns null for a null bundle, a missing key or a read failure.
     */
    public static Bundle getSecureBundle(Bundle bundle, String key) {
        Bundle result = null;
        try {
            if (bundle != null) {
                result = bundle.getBundle(key);
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getBundle is error");
        }
        return result;
    }

    public static ArrayList<String> getSecureBundleArrayList(Bundle bundle, String key) {
        // The empty list is returned only when the bundle is null or the read throws; a bundle
        // without the key gives null from getStringArrayList.
        ArrayList<String> arrayList = new ArrayList<>();
        try {
            if (bundle != null) {
                arrayList = bundle.getStringArrayList(key);
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getBundleExtra is error");
        }
        return arrayList;
    }

    public static boolean getSecureBundleBoolean(Bundle bundle, String key, boolean defaultVal) {
        boolean result = defaultVal;
        try {
            if (bundle != null) {
                // The platform getter also returns defaultVal when the key is absent or holds a
                // different type, so defaultVal covers every failure path.
                result = bundle.getBoolean(key, defaultVal);
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getBoolean is error");
        }
        return result;
    }

    public static int getSecureBundleInt(Bundle bundle, String key, int defaultVal) {
        int result = defaultVal;
        try {
            if (bundle != null) {
                result = bundle.getInt(key, defaultVal);
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getBundleExtra is error");
        }
        return result;
    }

    /**
     * Returns the raw value with no type check; null when absent or on failure.
     */
    public static Object getSecureBundleObject(Bundle bundle, String key) {
        Object o = null;
        try {
            if (bundle != null) {
                o = bundle.get(key);
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "get is error");
        }
        return o;
    }

    /**
     * securely get parcelable
     *
     * @param bundle bundle
     * @param key key
     * @param tClass tClass
     * @param <T> <T>
     * @return <T>
     */
    public static <T> T getSecureBundleParcelable(Bundle bundle, String key, Class<T> tClass) {
        Parcelable parcelable = null;
        try {
            if (bundle != null) {
                parcelable = bundle.getParcelable(key);
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getParcelable error.");
        }

        T result = null;
        // Checking isInstance before the cast means a value of the wrong type gives null instead
        // of a ClassCastException; a null tClass also gives null.
        if (parcelable != null && tClass != null && tClass.isInstance(parcelable)) {
            result = tClass.cast(parcelable);
        }
        return result;
    }

    public static Object getSecureBundleSerializable(Bundle bundle, String key) {
        Object o = null;
        try {
            if (bundle != null) {
                o = bundle.getSerializable(key);
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getSerializable is error");
        }
        return o;
    }

    public static short getSecureBundleShort(Bundle bundle, String key, short defaultVal) {
        short result = defaultVal;
        try {
            if (bundle != null) {
                result = bundle.getShort(key, defaultVal);
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getShort is error");
        }
        return result;
    }

    public static String getSecureBundleString(Bundle bundle, String key, String defaultVal) {
        String result = defaultVal;
        try {
            if (bundle != null) {
                // getString(key, defaultVal) also substitutes defaultVal when the key is missing
                // or mapped to null.
                result = bundle.getString(key, defaultVal);
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getBundleExtra is error");
        }
        return result;
    }

    public static String[] getSecureBundleStringArray(Bundle bundle, String key, String[] defaultVal) {
        // defaultVal is used only for a null bundle or a thrown exception; a present bundle
        // without the key returns null from getStringArray.
        String[] result = defaultVal;
        try {
            if (bundle != null) {
                result = bundle.getStringArray(key);
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getBundleExtra is error");
        }
        return result;
    }

    public static boolean getSecureIntentBoolean(Intent intent, String key, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            if (intent != null) {
                result = intent.getBooleanExtra(key, defaultValue);
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getBooleanExtra error");
        }
        return result;
    }

    /**
     * securely get Bundle Extra
     *
     * @param intent intent
     * @param key key
     * @return Bundle
     */
    public static Bundle getSecureIntentExtras(Intent intent, String key) {
        Bundle ret = null;
        try {
            if (intent != null) {
                ret = intent.getBundleExtra(key);
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getBooleanExtra error");
        }
        // Never returns null: a null intent, a missing key or a failure all give a fresh empty
        // Bundle that callers may read or fill.
        return ret == null ? new Bundle() : ret;
    }

    public static int getSecureIntentInt(Intent intent, String key, int defaultValue) {
        int result = defaultValue;
        try {
            if (intent != null) {
                result = intent.getIntExtra(key, defaultValue);
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getIntExtra error");
        }
        return result;
    }

    public static int[] getSecureIntentIntArray(Intent intent, String key) {
        try {
            if (intent != null) {
                return intent.getIntArrayExtra(key);
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getBooleanExtra error");
        }
        // Null covers a null intent and a failure; a missing key also gives null from
        // getIntArrayExtra.
        return null;
    }

    public static long getSecureIntentLong(Intent intent, String key, long defaultValue) {
        long result = defaultValue;
        try {
            if (intent != null) {
                result = intent.getLongExtra(key, defaultValue);
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getLongExtra error");
        }
        return result;
    }

    /**
     * securely get parcelable
     *
     * @param intent intent
     * @param key key
     * @param tClass tClass
     * @param <T> <T>
     * @return <T>
     */
    public static <T> T getSecureIntentParcelable(Intent intent, String key, Class<T> tClass) {
        Parcelable parcelable = null;
        try {
            if (intent != null) {
                parcelable = intent.getParcelableExtra(key);
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getParcelableExtra error.");
        }

        T result = null;
        if (parcelable != null && tClass != null && tClass.isInstance(parcelable)) {
            result = tClass.cast(parcelable);
        }
        return result;
    }

    /**
     * Returns a raw ArrayList with no element type check; null for a null intent, a missing key or
     * a failure.
     */
    public static ArrayList getSecureIntentParcelableArrayList(Intent intent, String key) {
        try {
            if (intent != null) {
                return intent.getParcelableArrayListExtra(key);
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getParcelableExtra error.");
        }
        return null;
    }

    public static String getSecureIntentString(Intent intent, String key) {
        try {
            if (intent != null) {
                return intent.getStringExtra(key);
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getStringExtra error");
        }
        // Only a null intent or a failure gives ""; when the intent lacks the key, getStringExtra
        // returns null and that null is passed through.
        return "";
    }

    public static String getSecureIntentString(Intent intent, String key, String defaultValue) {
        String result = defaultValue;
        try {
            if (intent != null) {
                result = intent.getStringExtra(key);
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getStringExtra is error");
        }
        // Unlike the two-argument overload, a missing key here also maps to defaultValue, because
        // a null result is replaced.
        return result == null ? defaultValue : result;
    }

    public static String[] getSecureIntentStringArray(Intent intent, String key) {
        // The empty array is kept only for a null intent or a failure; a missing key gives null.
        String[] result = new String[0];
        try {
            if (intent != null) {
                result = intent.getStringArrayExtra(key);
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getStringExtra is error");
        }
        return result;
    }

    public static Bundle getSecureIntentExtras(Intent intent) {
        // The empty Bundle covers a null intent or a failure, but getExtras returns null when the
        // intent carries no extras, so the result can still be null.
        Bundle bundle = new Bundle();
        try {
            if (intent != null) {
                bundle = intent.getExtras();
            }
        } catch (RuntimeException e) {
            KitLog.error(TAG, "getStringExtra is error");
        }
        return bundle;
    }

    /**
     * transfer boolean
     *
     * @param intent intent
     * @param transferIntent transferIntent
     * @param key key
     * @param defaultValue defaultValue
     */
    public static void transferBooleanExtra(Intent intent, Intent transferIntent,
        String key, boolean defaultValue) {
        // Nothing happens for a null source or one without the key, so transferIntent keeps any
        // value it already had. Otherwise the value is read through getSecureBundleBoolean, which
        // falls back to defaultValue for a non-boolean value.
        Optional.ofNullable(intent)
            .filter(source -> source.hasExtra(key))
            .ifPresent(source -> {
                boolean val = getSecureBundleBoolean(intent.getExtras(), key, defaultValue);
                transferIntent.putExtra(key, val);
                KitLog.debug(TAG, "transferBooleanExtra {} -> {}", key, val);
            });
    }

    /**
     * transfer int
     *
     * @param intent intent
     * @param transferIntent transferIntent
     * @param key key
     */
    public static void transferIntExtra(Intent intent, Intent transferIntent, String key) {
        Optional.ofNullable(intent)
            .filter(source -> source.hasExtra(key))
            .ifPresent(source -> {
                // Integer.MAX_VALUE marks an unreadable value: a non-int value or a failed read
                // returns it and nothing is copied, which also means a stored value of exactly
                // Integer.MAX_VALUE is not copied.
                int val = getSecureBundleInt(source.getExtras(), key, Integer.MAX_VALUE);
                if (val != Integer.MAX_VALUE) {
                    transferIntent.putExtra(key, val);
                }
                KitLog.debug(TAG, "transferIntExtra {} -> {}", key, val);
            });
    }

    /**
     * transfer string
     *
     * @param intent intent
     * @param transferIntent transferIntent
     * @param key key
     */
    public static void transferStringExtra(Intent intent, Intent transferIntent, String key) {
        Optional.ofNullable(intent)
            .filter(source -> source.hasExtra(key))
            .ifPresent(source -> {
                // A read failure gives "" and a non-string value gives null; the isEmpty check
                // filters out both, leaving transferIntent untouched and skipping the log.
                String val = getSecureIntentString(intent, key);
                if (!TextUtils.isEmpty(val)) {
                    transferIntent.putExtra(key, val);
                    KitLog.debug(TAG, "transferStringExtra {} -> {}", key, val);
                }
            });
    }
}
