/*
 * Stand-in for the maker's connectivity helpers (com.huawei.android.net.ConnectivityManagerEx).
 */
package com.huawei.android.net;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class ConnectivityManagerEx {
    private ConnectivityManagerEx() {
    }

    /** Returns the broadcast action sent when the internet condition changes. */
    public static String getInetConditionAction() {
        return ConnectivityManager.INET_CONDITION_ACTION;
    }

    /** Tells whether the device supports the network type. */
    public static boolean isNetworkSupported(int networkType, ConnectivityManager connectivityManager) {
        return connectivityManager != null && connectivityManager.isNetworkSupported(networkType);
    }

    /** Returns the capabilities of the user's default networks. */
    public static NetworkCapabilities[] getDefaultNetworkCapabilitiesForUser(ConnectivityManager connectivityManager,
            int userId) {
        if (connectivityManager == null) {
            return new NetworkCapabilities[0];
        }
        NetworkCapabilities[] result = connectivityManager.getDefaultNetworkCapabilitiesForUser(userId);
        return result == null ? new NetworkCapabilities[0] : result;
    }
}
