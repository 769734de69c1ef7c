/*
 * Stand-in for the maker's network framework: state of the device's network, read from the
 * platform.
 */
package com.huawei.hms.framework.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Network state.
 */
public final class NetworkUtil {
    /** Type of no network. */
    public static final int TYPE_NONE = -1;

    private NetworkUtil() {
    }

    /**
     * Whether a network is connected.
     *
     * @param context context
     * @return true when connected
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Type of the connected network, as ConnectivityManager numbers it (1 is Wi-Fi).
     *
     * @return the type, TYPE_NONE without a network
     */
    public static int getCurrentNetworkType() {
        NetworkInfo info = activeNetwork(ContextHolder.getResourceContext());
        return info != null && info.isConnected() ? info.getType() : TYPE_NONE;
    }

    /**
     * Address of the Wi-Fi gateway.
     *
     * @param context context
     * @return dotted IPv4 address, empty when unknown
     */
    public static String getWifiGatewayIp(Context context) {
        if (context == null) {
            return "";
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if (dhcpInfo == null || dhcpInfo.gateway == 0) {
            return "";
        }
        int gateway = dhcpInfo.gateway;
        return (gateway & 0xff) + "." + ((gateway >> 8) & 0xff) + "." + ((gateway >> 16) & 0xff) + "."
            + ((gateway >> 24) & 0xff);
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
