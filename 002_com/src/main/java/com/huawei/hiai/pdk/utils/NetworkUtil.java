/*
 * Answers connectivity questions from a Context: the active network's legacy type and connected
 * state, its transport through NetworkCapabilities, the Wi-Fi signal level, the hotspot metered
 * hint and the Ethernet state. Two private helpers perform the shared guards and return an empty
 * Optional if the Context is null, ACCESS_NETWORK_STATE is not granted, or the service is not a
 * ConnectivityManager. The public methods turn an empty Optional into -1 or false. The Wi-Fi
 * queries check ACCESS_WIFI_STATE instead. isWiredConnected repeats the guards inline because it
 * asks for the Ethernet network rather than the active one.
 */
package com.huawei.hiai.pdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.huawei.android.net.wifi.WifiManagerCommonEx;

import java.util.Optional;

/**
 * 网络连接操作工具类
 *
 */
public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    public static final int NETWORK_TYPE_HOTSPOT_CONNECTED = 2;
    /**
     * Sentinel that getWifiStrength returns on every failure path instead of an RSSI reading.
     */
    private static final int INVALID_WIFI_STRENGTH = -100;
    /**
     * Returned by both type getters when no active network, or no recognised transport, is
     * available.
     */
    private static final int UNKNOWN_NETWORK = -1;

    private NetworkUtil() {
    }

    /**
     * The lint suppression rests on the explicit checkSelfPermission test below.
     * Optional.ofNullable covers the null that getActiveNetworkInfo gives when no network is
     * active.
     */
    @SuppressLint("MissingPermission")
    private static Optional<NetworkInfo> getActiveNetworkInfo(Context context) {
        if (context == null) {
            HiAILog.e(TAG, "getActiveNetworkInfo, context is null");
            return Optional.empty();
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            HiAILog.e(TAG, "permission denied, no ACCESS_NETWORK_STATE");
            return Optional.empty();
        }
        Object connectivityObj = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!(connectivityObj instanceof ConnectivityManager)) {
            HiAILog.e(TAG, "it's not instanceof ConnectivityManager");
            return Optional.empty();
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) connectivityObj;
        return Optional.ofNullable(connectivityManager.getActiveNetworkInfo());
    }

    @SuppressLint("MissingPermission")
    private static Optional<NetworkCapabilities> getNetworkCapabilities(Context context) {
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return Optional.empty();
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            HiAILog.e(TAG, "getNetworkCapabilities, permission denied, no ACCESS_NETWORK_STATE");
            return Optional.empty();
        }
        Object connectivityObj = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!(connectivityObj instanceof ConnectivityManager)) {
            HiAILog.e(TAG, "getNetworkCapabilities, it's not instanceof ConnectivityManager");
            return Optional.empty();
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) connectivityObj;
        // The active Network is passed on as returned; wrapping the capabilities result in
        // Optional.ofNullable turns a null from the platform into an empty Optional.
        Network network = connectivityManager.getActiveNetwork();
        return Optional.ofNullable(connectivityManager.getNetworkCapabilities(network));
    }

    /**
     * Returns NetworkInfo.getType(), a ConnectivityManager TYPE_ value, or -1 when the helper
     * yields nothing. Callers must compare the result with TYPE_ constants, not with the
     * TRANSPORT_ values that getNetworkTypeNew returns.
     */
    public static int getNetworkType(Context context) {
        Optional<NetworkInfo> networkInfoOptional = getActiveNetworkInfo(context);
        if (networkInfoOptional.isPresent()) {
            return networkInfoOptional.get().getType();
        }
        return UNKNOWN_NETWORK;
    }

    public static int getNetworkTypeNew(Context context) {
        Optional<NetworkCapabilities> networkCapabilitiesOptional = getNetworkCapabilities(context);
        if (!networkCapabilitiesOptional.isPresent()) {
            return UNKNOWN_NETWORK;
        }
        // Wi-Fi is tested before cellular, so a network that reports both transports is classed as
        // TRANSPORT_WIFI. Any other transport, such as Ethernet or Bluetooth, gives -1.
        if (networkCapabilitiesOptional.get().hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkCapabilities.TRANSPORT_WIFI;
        } else if (networkCapabilitiesOptional.get().hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NetworkCapabilities.TRANSPORT_CELLULAR;
        } else {
            return UNKNOWN_NETWORK;
        }
    }

    public static int getWifiStrength(Context context) {
        if (context == null) {
            HiAILog.e(TAG, "getWifiStrength, context is null");
            return INVALID_WIFI_STRENGTH;
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            HiAILog.e(TAG, "getWifiStrength, permission denied, no ACCESS_WIFI_STATE");
            return INVALID_WIFI_STRENGTH;
        }
        Object wifiObj = context.getSystemService(Context.WIFI_SERVICE);
        if (!(wifiObj instanceof WifiManager)) {
            return INVALID_WIFI_STRENGTH;
        }
        WifiManager wifiManager = (WifiManager) wifiObj;
        // getRssi() gives the signal strength in dBm; a null WifiInfo also maps to the sentinel.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return INVALID_WIFI_STRENGTH;
        }
        return wifiInfo.getRssi();
    }

    public static boolean isBluetoothProxy(Context context) {
        Optional<NetworkCapabilities> networkCapabilitiesOptional = getNetworkCapabilities(context);
        if (!networkCapabilitiesOptional.isPresent()) {
            return false;
        }
        // True only when the active network's capabilities list the Bluetooth transport; any guard
        // failure gives false.
        return networkCapabilitiesOptional.get().hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
    }

    /**
     * 判断是否热点直连
     *
     * @return True:热点直连, False:非热点直连
     */
    public static boolean isHotSpotConnected(Context context) {
        boolean isHotspotConnected = false;
        if (context == null) {
            HiAILog.e(TAG, "isHotSpotConnected, context is null");
            return false;
        }
        // The connectivity check runs first and itself needs ACCESS_NETWORK_STATE. Without a
        // connected active network, the method returns false before the Wi-Fi permission or the
        // metered hint is consulted.
        if (!isNetworkConnected(context)) {
            HiAILog.i(TAG, "network is not available");
            return false;
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            HiAILog.e(TAG, "isHotSpotConnected, permission denied, no ACCESS_WIFI_STATE");
            return false;
        }
        // The hint comes from WifiManagerCommonEx. A NoClassDefFoundError, raised when that class
        // is absent at run time, leaves the result at its default of false.
        try {
            isHotspotConnected = WifiManagerCommonEx.getHwMeteredHint(context);
        } catch (NoClassDefFoundError e) {
            HiAILog.e(TAG, "isHotSpotConnected  method occurs NoClassDefFoundError");
        }
        return isHotspotConnected;
    }

    public static boolean isMobileConnected(Context context) {
        Optional<NetworkInfo> networkInfoOptional = getActiveNetworkInfo(context);
        // Requires all three together: an active network is present, it is connected, and its type
        // is TYPE_MOBILE. A connected Wi-Fi active network returns false here.
        return networkInfoOptional.isPresent() && networkInfoOptional.get().isConnected()
                && networkInfoOptional.get().getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isNetworkConnected(Context context) {
        Optional<NetworkInfo> networkInfoOptional = getActiveNetworkInfo(context);
        return networkInfoOptional.isPresent() && networkInfoOptional.get().isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        Optional<NetworkInfo> networkInfoOptional = getActiveNetworkInfo(context);
        return networkInfoOptional.isPresent() && networkInfoOptional.get().isConnected()
                && networkInfoOptional.get().getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * is wired device is connected
     *
     * @return true if wired device is connected, If not return false
     */
    @SuppressLint("MissingPermission")
    public static boolean isWiredConnected(Context context) {
        if (context == null) {
            HiAILog.e(TAG, "isWiredConnected, context is null");
            return false;
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            HiAILog.e(TAG, "isWiredConnected, permission denied, no ACCESS_NETWORK_STATE");
            return false;
        }
        Object connectivityObj = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!(connectivityObj instanceof ConnectivityManager)) {
            HiAILog.e(TAG, "isWiredConnected, it's not instanceof ConnectivityManager");
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) connectivityObj;
        // Queries the Ethernet network directly, so the result does not depend on which network is
        // currently the active one.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        if (networkInfo == null) {
            HiAILog.e(TAG, "When the isWiredConnected method is Invoked, the networkInfo is null.");
            return false;
        }
        return networkInfo.isConnected();
    }
}
