/*
 * Answers one-off connectivity questions by querying system services at call time, with no
 * caching: whether an active network is connected, whether it is validated, which transport it
 * uses, and the connected Wi-Fi RSSI and SSID. getNetworkState builds on isNetworkAvailable and
 * then reads the active network's capabilities. The Wi-Fi methods take their context from
 * IAssistantConfig rather than a parameter. Each method returns a fixed fallback
 * (NETWORK_UNAVAILABLE, NETWORK_TYPE_NA, -127 or an empty string) when the context, permission or
 * system service is missing.
 */
package com.huawei.hiassistant.platform.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;

import java.util.Optional;

/**
 * NetworkUtil
 *
 */
public class NetworkUtil {
    /**
     * connectionType = wifi
     */
    public static final int NETWORK_TYPE_WIFI = 0;
    /**
     * connectionType = cellular
     */
    public static final int NETWORK_TYPE_CELLULAR = 1;
    /**
     * connectionType = ethernet
     */
    public static final int NETWORK_TYPE_ETHERNET = 2;
    /**
     * connectionType
     */
    public static final int NETWORK_TYPE_NA = -1;
    /**
     * NETWORK_UNAVAILABLE
     */
    public static final int NETWORK_UNAVAILABLE = 0;
    /**
     * NETWORK_UNVALIDATED
     */
    public static final int NETWORK_UNVALIDATED = 1;
    /**
     * NETWORK_VALIDATED
     */
    public static final int NETWORK_VALIDATED = 2;
    private static final String TAG = "NetworkUtil";
    /**
     * Returned when no reading can be obtained: no context, no ACCESS_WIFI_STATE, no WifiManager
     * or no connection info.
     */
    private static final int WIFI_INVALID_RSSI = -127;

    private NetworkUtil() {

    }

    /**
     * getNetworkState
     *
     * @param context context
     * @return int
     */
    public static int getNetworkState(Context context) {
        if (context == null) {
            KitLog.warn(TAG, "getNetworkState context is null");
            return NETWORK_UNAVAILABLE;
        }

        // isNetworkAvailable returns true only with the permission granted and a non-null
        // ConnectivityManager, so the manager fetched below is usable once this check passes.
        if (!isNetworkAvailable(context)) {
            return NETWORK_UNAVAILABLE;
        }

        ConnectivityManager connectivityManager =
                context.getSystemService(ConnectivityManager.class);
        Network activeNet = connectivityManager.getActiveNetwork();
        NetworkCapabilities networkCapabilities =
                connectivityManager.getNetworkCapabilities(activeNet);
        // A null capabilities object for the active network counts as unavailable.
        if (networkCapabilities == null) {
            return NETWORK_UNAVAILABLE;
        }

        // The result ladder is 0 when unavailable, 2 when the system has validated the network,
        // and otherwise 1 for connected but not validated.
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            return NETWORK_VALIDATED;
        }

        return NETWORK_UNVALIDATED;
    }

    /**
     * getNetworkType
     *
     * @param context context
     * @return int
     */
    public static int getNetworkType(Context context) {
        // Starts at NETWORK_TYPE_NA (-1), which is returned for a null context, a missing
        // permission or manager, null capabilities, or a transport that matches none below.
        int networkType = NETWORK_TYPE_NA;
        if (context != null && context.checkSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connectivityManager =
                    context.getSystemService(ConnectivityManager.class);
            if (connectivityManager == null) {
                return networkType;
            }

            Network activeNet = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities =
                    connectivityManager.getNetworkCapabilities(activeNet);
            if (networkCapabilities == null) {
                return networkType;
            }

            // Transports are tested in the order Wi-Fi, cellular, Ethernet, so a network that
            // reports both Wi-Fi and cellular is typed as Wi-Fi.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                networkType = NETWORK_TYPE_WIFI;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                networkType = NETWORK_TYPE_CELLULAR;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                networkType = NETWORK_TYPE_ETHERNET;
            }
        }
        return networkType;
    }

    /**
     * 获取设备当前wifi连接的rssi信息
     *
     * @return rssi
     */
    public static int getWifiRssi() {
        Context context = IAssistantConfig.getInstance().getAppContext();
        if (context == null) {
            return WIFI_INVALID_RSSI;
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            KitLog.error(TAG, "no ACCESS_WIFI_STATE permission");
            return WIFI_INVALID_RSSI;
        }
        // Each Optional step turns a null WifiManager or null connection info into the -127
        // fallback instead of an exception.
        return Optional.ofNullable(context.getSystemService(WifiManager.class))
                .map(WifiManager::getConnectionInfo)
                .map(WifiInfo::getRssi)
                .orElse(WIFI_INVALID_RSSI);
    }

    /**
     * 获取设备当前wifi连接的ssid信息
     *
     * @return ssid
     */
    public static String getWifiSsid() {
        Context context = IAssistantConfig.getInstance().getAppContext();
        if (context == null) {
            return "";
        }

        if (context.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            KitLog.error(TAG, "no ACCESS_WIFI_STATE permission");
            return "";
        }
        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        // Double quotes are stripped, so an SSID reported as Home wrapped in quotes becomes Home.
        // A null manager or null info yields an empty string.
        String ssid = Optional.ofNullable(wifiManager)
                .map(data -> wifiManager.getConnectionInfo())
                .map(WifiInfo::getSSID)
                .map(data -> data.replace("\"", ""))
                .orElse("");
        // An empty result or the placeholder <unknown ssid> is replaced by whatever the system
        // proxy reports.
        if (TextUtils.isEmpty(ssid) || TextUtils.equals(ssid, "<unknown ssid>")) {
            return SystemProxyFactory.getProxy().getWifiSsid();
        }
        return ssid;
    }

    /**
     * 查询网络是否可用
     *
     * @param context 应用上下文
     * @return 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Reads getActiveNetworkInfo directly instead of NetworkManager's cached callback state,
        // so no registration is needed. The result stays false for a null context, a missing
        // permission or manager, no active network, or one that is not connected.
        boolean result = false;
        if (context == null) {
            KitLog.warn(TAG, "isNetworkAvailable context is null");
        } else if (context.checkSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connectivityManagerTemp =
                    context.getSystemService(ConnectivityManager.class);
            if (connectivityManagerTemp == null ) {
                KitLog.error(TAG, "get connectivityManager fail");
            } else {
                NetworkInfo ni = connectivityManagerTemp.getActiveNetworkInfo();
                result = ni != null && ni.isConnected();
            }
        } else {
            KitLog.warn(TAG, "isNetworkAvailable no ACCESS_NETWORK_STATE permission");
        }
        return result;
    }
}
