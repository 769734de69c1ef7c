/*
 * Reads typed values out of an Intent so that a missing intent, an empty key or an extras bundle
 * that fails to unparcel never throws to the caller. Every getter follows one pattern: it checks
 * the intent and key, then reads inside a try that catches BadParcelableException and any other
 * Exception, logging through DraleRiaLog and returning a fallback. The fallback is the caller's
 * default for primitives and Serializable, a fresh empty container for arrays, bundles and lists,
 * "" for strings, and an empty Optional for parcelables and the data URI.
 */
package app.util3;

import android.content.Intent;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Optional;

/**
 * 安全获取Intent中bundle的数值
 * 对BadParcelableException 和 其他异常做一次异常捕获
 */
public class IntentWrapperUtils {
    /**
     * getBooleanExtra
     *
     * @param intent Intent Object.
     * @param key Key.
     * @param defaultValue Default value.
     * @return Value.
     */
    public static boolean getBooleanExtra(Intent intent, String key, boolean defaultValue) {
        // Both checks share one warning text, so a log saying the intent is null can also mean the
        // key was null or empty.
        if (intent == null || TextUtils.isEmpty(key)) {
            DraleRiaLog.warn("IntentWrapperUtil ", "getBooleanExtra intent is null");
            return defaultValue;
        }
        try {
            // Extras are unparcelled on first access, which is where a malformed Parcelable, or
            // one whose class cannot be loaded, raises BadParcelableException. The specific
            // handler and the generic one both fall through to the same default.
            return intent.getBooleanExtra(key, defaultValue);
        } catch (BadParcelableException e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getBooleanExtra BadParcelableException ");
        } catch (Exception e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getBooleanExtra has unknown exception : " + e.getClass());
        }
        return defaultValue;
    }

    /**
     * getBundleExtra
     *
     * @param intent Intent Object.
     * @param key Key.
     * @return Value.
     */
    public static Bundle getBundleExtra(Intent intent, String key) {
        if (intent == null || TextUtils.isEmpty(key)) {
            DraleRiaLog.warn("IntentWrapperUtil ", "getBundleExtra intent is null");
            return new Bundle();
        }
        try {
            Bundle bundle = intent.getBundleExtra(key);
            // An absent key gives a new empty Bundle rather than null, so callers can read from
            // the result without a null check.
            return bundle == null ? new Bundle() : bundle;
        } catch (BadParcelableException e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getBundleExtra BadParcelableException ");
        } catch (Exception e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getBundleExtra has unknown exception : " + e.getClass());
        }
        return new Bundle();
    }

    /**
     * getByteArrayExtra
     *
     * @param intent Intent Object.
     * @param key Key.
     * @return Value.
     */
    public static byte[] getByteArrayExtra(Intent intent, String key) {
        if (intent == null || TextUtils.isEmpty(key)) {
            DraleRiaLog.warn("IntentWrapperUtil ", "getByteArrayExtra intent is null");
            return new byte[0];
        }
        try {
            // On success the intent's result is returned as it is, which is null for an absent
            // key; only the early exit and the exception paths produce an empty array.
            // ArrayIndexOutOfBoundsException is caught on its own, ahead of the generic handler,
            // with its own log text.
            return intent.getByteArrayExtra(key);
        } catch (ArrayIndexOutOfBoundsException e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getByteArrayExtra ArrayIndexOutOfBoundsException ");
        } catch (BadParcelableException e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getByteArrayExtra BadParcelableException ");
        } catch (Exception e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getByteArrayExtra has unknown exception : " + e.getClass());
        }
        return new byte[0];
    }

    /**
     * getDoubleExtra
     *
     * @param intent Intent Object.
     * @param key Key.
     * @param defaultValue Default value.
     * @return Value.
     */
    public static double getDoubleExtra(Intent intent, String key, int defaultValue) {
        // defaultValue is an int and is widened to double both for the early return and for the
        // intent call, so a default of 3 comes back as 3.0.
        if (intent == null || TextUtils.isEmpty(key)) {
            DraleRiaLog.warn("IntentWrapperUtil ", "getDoubleExtra intent is null");
            return defaultValue;
        }
        try {
            return intent.getDoubleExtra(key, defaultValue);
        } catch (BadParcelableException e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getDoubleExtra BadParcelableException ");
        } catch (Exception e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getDoubleExtra has unknown exception : " + e.getClass());
        }
        return defaultValue;
    }

    /**
     * getIntArrayExtra
     *
     * @param intent Intent Object.
     * @param key Key.
     * @return Value.
     */
    public static int[] getIntArrayExtra(Intent intent, String key) {
        if (intent == null || TextUtils.isEmpty(key)) {
            DraleRiaLog.warn("IntentWrapperUtil ", "getIntArrayExtra intent is null");
            return new int[0];
        }
        try {
            // As in getByteArrayExtra, an absent key returns the intent's null rather than the
            // empty array used for the failure paths.
            return intent.getIntArrayExtra(key);
        } catch (BadParcelableException e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getIntArrayExtra BadParcelableException ");
        } catch (Exception e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getIntArrayExtra has unknown exception : " + e.getClass());
        }
        return new int[0];
    }

    /**
     * getIntExtra
     *
     * @param intent Intent Object.
     * @param key Key.
     * @param defaultValue Default value.
     * @return Value.
     */
    public static int getIntExtra(Intent intent, String key, int defaultValue) {
        if (intent == null || TextUtils.isEmpty(key)) {
            DraleRiaLog.warn("IntentWrapperUtil ", "getIntExtra intent is null");
            return defaultValue;
        }
        try {
            // A key stored as another type, such as a long, is not converted; the Intent returns
            // defaultValue for it.
            return intent.getIntExtra(key, defaultValue);
        } catch (BadParcelableException e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getIntExtra BadParcelableException ");
        } catch (Exception e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getIntExtra has unknown exception : " + e.getClass());
        }
        return defaultValue;
    }

    /**
     * getLongExtra
     *
     * @param intent Intent Object.
     * @param key Key.
     * @param defaultValue Default value.
     * @return Value.
     */
    public static long getLongExtra(Intent intent, String key, long defaultValue) {
        if (intent == null || TextUtils.isEmpty(key)) {
            DraleRiaLog.warn("IntentWrapperUtil ", "getLongExtra intent is null");
            return defaultValue;
        }
        try {
            // Same pattern as getIntExtra: defaultValue comes back for bad input, for an absent
            // key and after either kind of exception.
            return intent.getLongExtra(key, defaultValue);
        } catch (BadParcelableException e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getLongExtra BadParcelableException ");
        } catch (Exception e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getLongExtra has unknown exception : " + e.getClass());
        }
        return defaultValue;
    }

    /**
     * getParcelableExtra
     *
     * @param intent Intent Object.
     * @param key Key.
     * @return Value.
     * @param <T> The Element.
     */
    public static <T extends Parcelable> Optional<T> getParcelableExtra(Intent intent, String key) {
        if (intent == null || TextUtils.isEmpty(key)) {
            DraleRiaLog.warn("IntentWrapperUtil ", "getParcelableExtra intent is null");
            return Optional.empty();
        }
        try {
            // ofNullable maps an absent key to an empty Optional, the same result as the failure
            // paths, so callers cannot tell these cases apart.
            return Optional.ofNullable(intent.getParcelableExtra(key));
        } catch (BadParcelableException e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getParcelableExtra BadParcelableException ");
        } catch (Exception e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getParcelableExtra has unknown exception : " + e.getClass());
        }
        return Optional.empty();
    }

    /**
     * getSerializableExtra
     *
     * @param intent Intent Object.
     * @param key Key.
     * @param value Value.
     * @return Value.
     */
    public static Serializable getSerializableExtra(Intent intent, String key, Serializable value) {
        if (intent == null || TextUtils.isEmpty(key)) {
            DraleRiaLog.warn("IntentWrapperUtil ", "getSerializableExtra intent is null");
            return value;
        }
        try {
            // The caller's value is only the fallback for bad input or an exception; when the key
            // is absent, the intent's null is returned instead of value.
            return intent.getSerializableExtra(key);
        } catch (BadParcelableException e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getSerializableExtra BadParcelableException ");
        } catch (Exception e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getSerializableExtra has unknown exception : " + e.getClass());
        }
        return value;
    }

    /**
     * getStringArrayListExtra
     *
     * @param intent Intent Object.
     * @param key Key.
     * @return Value.
     */
    public static ArrayList<String> getStringArrayListExtra(Intent intent, String key) {
        // defaultArr is created before the checks, so the early exit and both exception paths
        // return this same empty list; an absent key gets a separate new list.
        ArrayList<String> defaultArr = new ArrayList<>(0);
        if (intent == null || TextUtils.isEmpty(key)) {
            DraleRiaLog.warn("IntentWrapperUtil ", "getStringArrayListExtra intent is null");
            return defaultArr;
        }
        try {
            ArrayList<String> arrayList = intent.getStringArrayListExtra(key);
            return arrayList == null ? new ArrayList<>(0) : arrayList;
        } catch (BadParcelableException e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getStringArrayListExtra BadParcelableException");
        } catch (Exception e) {
            DraleRiaLog.error("IntentWrapperUtil ",
                    "getStringArrayListExtra has unknown exception : " + e.getClass());
        }
        return defaultArr;
    }

    /**
     * getStringExtra
     *
     * @param intent Intent Object.
     * @param key Key.
     * @return Value.
     */
    public static String getStringExtra(Intent intent, String key) {
        if (intent == null || TextUtils.isEmpty(key)) {
            DraleRiaLog.warn("IntentWrapperUtil ", "getStringExtra intent is null");
            return "";
        }
        try {
            String result = intent.getStringExtra(key);
            // An absent key or a null extra becomes "", so callers can compare with
            // TextUtils.equals or call length() without a null check.
            return result == null ? "" : result;
        } catch (BadParcelableException e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getStringExtra BadParcelableException ");
        } catch (Exception e) {
            DraleRiaLog.error("IntentWrapperUtil ", "getStringExtra has unknown exception : " + e.getClass());
        }
        return "";
    }

    /**
     * getDataUri
     *
     * @param intent intent object.
     * @return Uri object.
     */
    public static Optional<Uri> getDataUri(Intent intent) {
        // An intent without a data URI is treated like a null intent and yields an empty Optional
        // with the same log line.
        if (intent == null || intent.getData() == null) {
            DraleRiaLog.warn("IntentWrapperUtil ", "intent is null");
            return Optional.empty();
        }
        // uri stays null if the read below throws, and ofNullable then turns that into an empty
        // Optional.
        Uri uri = null;
        try {
            uri = intent.getData();
        } catch (BadParcelableException e) {
            DraleRiaLog.error("IntentWrapperUtil ", "badParcelableException ");
        } catch (Exception exp) {
            DraleRiaLog.error("IntentWrapperUtil ", "has unknown exception ");
        }
        return Optional.ofNullable(uri);
    }

    /**
     * isValidIntent: a non-null intent whose extras can be read.
     *
     * @param intent intent object.
     * @return true or false.
     */
    public static boolean isValidIntent(Intent intent) {
        if (intent == null) {
            DraleRiaLog.warn("IntentWrapperUtil ", "isValidIntent intent is null");
            return false;
        }
        try {
            // Looking up any key unparcels the extras, which is where a malformed intent throws.
            intent.hasExtra("");
            // Reaching this line means the extras unparcelled, or the intent carries no extras at
            // all.
            return true;
        } catch (BadParcelableException e) {
            DraleRiaLog.error("IntentWrapperUtil ", "isValidIntent BadParcelableException ");
        } catch (Exception e) {
            DraleRiaLog.error("IntentWrapperUtil ", "isValidIntent has unknown exception : " + e.getClass());
        }
        return false;
    }

    /**
     * hasAction
     *
     * @param intent intent object.
     * @return true or false.
     */
    public static boolean hasAction(Intent intent) {
        // Only null is rejected, so an empty action string still counts as present. No extras are
        // read here, so this check cannot hit BadParcelableException.
        return intent != null && intent.getAction() != null;
    }
}
