/*
 * Reports whether the active network is available, answering false when there is no context, no
 * ConnectivityManager or no active network.
 */
package com.huawei.draleria.qqmusic.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 *
 */
public class NetworkUtils {
    public static final String TAG = "NetworkUtils ";

    /**
     * 判断网络是否可用
     *
     * @return true 网络可用
     */
    public static boolean isNetworkEnable(Context context) {
        if (context == null) {
            LogUtils.warn(TAG, "isNetworkEnable, context is null");
            return false;
        }
        Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // instanceof also rejects null, so a missing service takes this branch.
        if (!(systemService instanceof ConnectivityManager)) {
            LogUtils.warn(TAG, "isNetworkEnable, systemService is null");
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) systemService;
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        // Only isAvailable is tested, not isConnected, so true means connectivity is possible
        // rather than already established.
        return activeNetworkInfo != null ? activeNetworkInfo.isAvailable() : false;
    }
}
