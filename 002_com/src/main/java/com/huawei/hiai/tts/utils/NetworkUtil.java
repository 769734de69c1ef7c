/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. Both
 * public checks go through getActiveNetworkInfo. A null context, a missing service, or no active
 * network all count as not connected.
 */
package com.huawei.hiai.tts.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Optional;

/**
 * 网络工具类
 */
public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    private NetworkUtil() {
    }

    /**
     * 判断当前网络是否可用
     *
     * @param context 上下文
     * @return 网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        TLog.d(TAG, "isNetworkConnected");
        NetworkInfo activeNetwork = getActiveNetworkInfo(context).orElse(null);
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * 判断当前是否已连接WiFi
     *
     * @param context 上下文
     * @return WiFi是否连接
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo activeNetwork = getActiveNetworkInfo(context).orElse(null);
        // The network must be connected and its type must be TYPE_WIFI; a connected mobile network
        // returns false.
        return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static Optional<NetworkInfo> getActiveNetworkInfo(Context context) {
        TLog.d(TAG, "getActiveNetworkInfo");
        if (context == null) {
            TLog.d(TAG, "context is null");
            return Optional.empty();
        }
        Object object = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The instanceof test also rejects a null service.
        if (object instanceof ConnectivityManager) {
            return Optional.ofNullable(((ConnectivityManager) object).getActiveNetworkInfo());
        }
        return Optional.empty();
    }
}
