/*
 * Stand-in for the maker's build information: the OS brand, read from the system property that
 * names it ("android" when unset).
 */
package com.huawei.system;

import android.os.SystemProperties;

/**
 * Build information.
 */
public final class BuildEx {
    private BuildEx() {
    }

    public static String getOsBrand() {
        return SystemProperties.get("ro.build.os_brand", "android");
    }
}
