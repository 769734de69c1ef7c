/*
 * Stand-in for the maker's Wi-Fi helpers (com.huawei.android.net.wifi.WifiManagerCommonEx).
 */
package com.huawei.android.net.wifi;

import android.content.Context;
import android.net.ConnectivityManager;

public class WifiManagerCommonEx {
    private WifiManagerCommonEx() {
    }

    /** Tells whether the current network is metered, e.g. a phone's hotspot. */
    public static boolean getHwMeteredHint(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.isActiveNetworkMetered();
    }
}
