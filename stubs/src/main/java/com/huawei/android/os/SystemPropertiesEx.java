/*
 * Stand-in for the maker's system property API (com.huawei.android.os.SystemPropertiesEx).
 * Reads and writes the platform's own property store, with the defaults that callers pass.
 */
package com.huawei.android.os;

import android.os.SystemProperties;

public final class SystemPropertiesEx {
    private SystemPropertiesEx() {
    }

    /** Returns the value of the property, or "" when it is not set. */
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    /** Returns the value of the property, or def when it is not set. */
    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    /** Returns the property as an int, or def when it is not set or not a number. */
    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    /** Returns the property as a long, or def when it is not set or not a number. */
    public static long getLong(String key, long def) {
        return SystemProperties.getLong(key, def);
    }

    /** Returns the property as a boolean (y/yes/1/true/on), or def when it is not set. */
    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    /** Sets the property. */
    public static void set(String key, String value) {
        SystemProperties.set(key, value);
    }
}
