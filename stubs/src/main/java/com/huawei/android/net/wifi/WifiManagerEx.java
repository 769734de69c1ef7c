/*
 * Stand-in for the maker's Wi-Fi mode switch (com.huawei.android.net.wifi.WifiManagerEx). The
 * radio is the device's: the mode that is set is kept per package.
 */
package com.huawei.android.net.wifi;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WifiManagerEx {
    private static final Map<String, Integer> MODES = new ConcurrentHashMap<>();

    private WifiManagerEx() {
    }

    /** Sets the Wi-Fi mode that the caller's package asks for. */
    public static boolean setWifiMode(Context context, int mode) {
        if (context == null) {
            return false;
        }
        MODES.put(context.getPackageName(), mode);
        return true;
    }
}
