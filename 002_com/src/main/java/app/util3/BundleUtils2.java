/*
 * Typed Bundle getters that turn bad input into a fallback instead of an exception. Each one first
 * returns the fallback for a null or empty bundle or an empty key. It then reads the value inside
 * a try, logs any exception and returns the fallback. Fallbacks are a caller-supplied default, an
 * empty container or Optional.empty(). AlarmResult and DirectAddressManager read their extras
 * through these methods.
 */
package app.util3;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Optional;

/**
 *
 * bundle get with exception handles.
 *
 */
public class BundleUtils2 {
    public static boolean getBoolean(Bundle bundle, String key, boolean defValue) {
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            return defValue;
        }

        // BadParcelableException is a RuntimeException, so it must be caught before the broader
        // Exception clause or the code would not compile. Both paths return defValue.
        try {
            return bundle.getBoolean(key, defValue);
        } catch (BadParcelableException exception) {
            DraleRiaLog.error("BundleUtils ", "getBoolean BadParcelableException ");
            return defValue;
        } catch (Exception e) {
            DraleRiaLog.error("BundleUtils ", "getBoolean has unknown exception : " + e.getClass());
            return defValue;
        }
    }

    /**
     * Reads a nested Bundle through getParcelable, so a corrupt parcel yields an empty Bundle
     * rather than a throw. A missing key also yields an empty Bundle, never null.
     */
    public static Bundle getBundle(Bundle bundle, String key) {
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            return new Bundle();
        }
        Optional<Bundle> result = getParcelable(bundle, key);
        if (!result.isPresent()) {
            return new Bundle();
        }
        return result.get();
    }

    /**
     * Follows the same steps as getBundle and gives the same results.
     */
    public static Bundle getBundleOrEmpty(Bundle bundle, String key) {
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            return new Bundle();
        }
        Optional<Bundle> result = getParcelable(bundle, key);
        if (!result.isPresent()) {
            return new Bundle();
        }
        return result.get();
    }

    /**
     * The empty array is returned only for an empty bundle or key, or when an exception is thrown.
     * A key that is absent gets Bundle.getByteArray's own result, which is null. The same holds
     * for the other array and list getters below.
     */
    public static byte[] getByteArray(Bundle bundle, String key) {
        byte[] ret = new byte[0];
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            return ret;
        }

        try {
            return bundle.getByteArray(key);
        } catch (BadParcelableException exception) {
            DraleRiaLog.error("BundleUtils ", "getByteArray BadParcelableException ");
        } catch (Exception e) {
            DraleRiaLog.error("BundleUtils ", "getByteArray has unknown exception : " + e.getClass());
        }
        return ret;
    }

    /**
     * Unlike its neighbours, this catches RuntimeException rather than Exception. Since
     * Bundle.getFloat throws no checked exceptions, the two cover the same cases here.
     */
    public static float getFloat(Bundle bundle, String key, float defValue) {
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            return defValue;
        }

        try {
            return bundle.getFloat(key, defValue);
        } catch (BadParcelableException exception) {
            DraleRiaLog.error("BundleUtils ", "getFloat BadParcelableException");
            return defValue;
        } catch (RuntimeException e) {
            DraleRiaLog.error("BundleUtils ", "getLong RuntimeException");
            return defValue;
        }
    }

    /**
     * Uses -1f as the default, so callers cannot tell a stored -1 from a missing key.
     */
    public static float getFloat(Bundle bundle, String key) {
        return getFloat(bundle, key, -1f);
    }

    public static int getInt(Bundle bundle, String key, int defValue) {
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            return defValue;
        }

        try {
            return bundle.getInt(key, defValue);
        } catch (BadParcelableException exception) {
            DraleRiaLog.error("BundleUtils ", "getInt BadParcelableException ");
            return defValue;
        } catch (Exception e) {
            DraleRiaLog.error("BundleUtils ", "getInt has unknown exception : " + e.getClass());
            return defValue;
        }
    }

    /**
     * Uses -1 as the default. For example, getInt(null, "k") and a bundle without "k" both give
     * -1.
     */
    public static int getInt(Bundle bundle, String key) {
        return getInt(bundle, key, -1);
    }

    public static int[] getIntArray(Bundle bundle, String key) {
        int[] ret = new int[0];
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            return ret;
        }

        try {
            return bundle.getIntArray(key);
        } catch (BadParcelableException exception) {
            DraleRiaLog.error("BundleUtils ", "getIntArray BadParcelableException ");
        } catch (Exception e) {
            DraleRiaLog.error("BundleUtils ", "getIntArray has unknown exception : " + e.getClass());
        }
        return ret;
    }

    public static ArrayList<Integer> getIntegerArrayList(Bundle bundle, String key) {
        ArrayList<Integer> ret = new ArrayList<Integer>(0);
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            return ret;
        }

        try {
            return bundle.getIntegerArrayList(key);
        } catch (BadParcelableException exception) {
            DraleRiaLog.error("BundleUtils ", "getIntegerArrayList BadParcelableException");
        } catch (Exception e) {
            DraleRiaLog.error("BundleUtils ", "getIntegerArrayList has unknown exception : " + e.getClass());
        }
        return ret;
    }

    /**
     * Same pattern as getInt. Bundle.getLong also returns defValue when the key holds a non-long
     * value.
     */
    public static long getLong(Bundle bundle, String key, long defValue) {
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            return defValue;
        }

        try {
            return bundle.getLong(key, defValue);
        } catch (BadParcelableException exception) {
            DraleRiaLog.error("BundleUtils ", "getLong BadParcelableException ");
            return defValue;
        } catch (Exception e) {
            DraleRiaLog.error("BundleUtils ", "getLong has unknown exception : " + e.getClass());
            return defValue;
        }
    }

    /**
     * Check whether the bundle is empty
     *
     * @param bundle the bundle need to be checked
     * @return the result If bundle is empty, return true otherwise false
     */
    public static boolean isEmpty(Bundle bundle) {
        // Every getter here starts with this check, so a null bundle never reaches a Bundle
        // method.
        return bundle == null || bundle.isEmpty();
    }

    public static <T extends Parcelable> Optional<T> getParcelable(Bundle bundle, String key) {
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            return Optional.empty();
        }

        try {

            // ofNullable maps a missing key or a stored null to Optional.empty(). Callers
            // therefore only ever test isPresent, never null.
            return Optional.ofNullable(bundle.getParcelable(key));
        } catch (BadParcelableException exception) {
            DraleRiaLog.error("BundleUtils ", "getParcelable BadParcelableException ");
        } catch (Exception e) {
            DraleRiaLog.error("BundleUtils ", "getParcelable has unknown exception : " + e.getClass());
        }
        return Optional.empty();
    }

    public static Parcelable[] getParcelableArray(Bundle bundle, String key) {
        Parcelable[] ret = new Parcelable[0];
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            return ret;
        }

        try {
            return bundle.getParcelableArray(key);
        } catch (BadParcelableException exception) {
            DraleRiaLog.error("BundleUtils ", "getParcelableArray BadParcelableException ");
        } catch (Exception e) {
            DraleRiaLog.error("BundleUtils ", "getParcelableArray has unknown exception : " + e.getClass());
        }
        return ret;
    }

    public static <T extends Parcelable> ArrayList<T> getParcelableArrayList(Bundle bundle, String key) {
        ArrayList<T> ret = new ArrayList<T>(0);
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            return ret;
        }

        try {
            return bundle.getParcelableArrayList(key);
        } catch (BadParcelableException exception) {
            DraleRiaLog.error("BundleUtils ", "getParcelableArrayList BadParcelableException ");
        } catch (Exception e) {
            DraleRiaLog.error("BundleUtils ", "getParcelableArrayList has unknown exception : " + e.getClass());
        }
        return ret;
    }

    /**
     * Bundle.getString returns defValue both for a missing key and for a stored null. ret starts
     * as defValue, so an exception also falls through to it.
     */
    public static String getString(Bundle bundle, String key, String defValue) {
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            return defValue;
        }

        String ret = defValue;
        try {
            ret = bundle.getString(key, defValue);
        } catch (BadParcelableException exception) {
            DraleRiaLog.error("BundleUtils ", "getString BadParcelableException ");
        } catch (Exception e) {
            DraleRiaLog.error("BundleUtils ", "getString has unknown exception : " + e.getClass());
        }
        return ret;
    }

    /**
     * Defaults to "". For example, AlarmResult relies on this, and TextUtils.isEmpty then treats
     * an absent "alarm_result" as nothing to parse.
     */
    public static String getString(Bundle bundle, String key) {
        return getString(bundle, key, "");
    }

    public static String[] getStringArray(Bundle bundle, String key) {
        String[] ret = new String[0];
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            return ret;
        }

        try {
            return bundle.getStringArray(key);
        } catch (BadParcelableException exception) {
            DraleRiaLog.error("BundleUtils ", "getStringArray BadParcelableException ");
        } catch (Exception e) {
            DraleRiaLog.error("BundleUtils ", "getStringArray has unknown exception : " + e.getClass());
        }
        return ret;
    }

    /**
     * An empty list comes back only for an empty bundle or key, or when an exception is thrown.
     * Otherwise the list held by the bundle is returned as is.
     */
    public static ArrayList<String> getStringArrayList(Bundle bundle, String key) {
        ArrayList<String> ret = new ArrayList<String>(0);
        if (isEmpty(bundle) || TextUtils.isEmpty(key)) {
            return ret;
        }

        try {
            return bundle.getStringArrayList(key);
        } catch (BadParcelableException exception) {
            DraleRiaLog.error("BundleUtils ", "getStringArrayList BadParcelableException ");
        } catch (Exception e) {
            DraleRiaLog.error("BundleUtils ", "getStringArrayList has unknown exception : " + e.getClass());
        }
        return ret;
    }
}
