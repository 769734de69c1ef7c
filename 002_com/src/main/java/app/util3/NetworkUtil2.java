/*
 * Answers whether the device's active network is connected, in general or specifically over Wi-Fi
 * or mobile data. All three checks go through one private helper that wraps the active NetworkInfo
 * in an Optional, and any missing context, service or network yields false.
 */
package app.util3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Optional;

public class NetworkUtil2 {
    private static Optional<NetworkInfo> getActiveNetworkInfo2(Context context) {
        if (context == null) {
            DraleRiaLog.warn("NetworkUtil ", "getActiveNetworkInfo context is null");
            return Optional.empty();
        }
        // "connectivity" is the Context.CONNECTIVITY_SERVICE name; the instanceof check also turns
        // a null service into an empty result.
        Object object = context.getSystemService("connectivity");
        if (!(object instanceof ConnectivityManager)) {
            DraleRiaLog.warn("NetworkUtil ", "getting connectivity service failed");
            return Optional.empty();
        }

        // ofNullable because getActiveNetworkInfo returns null when there is no default network.
        return Optional.ofNullable(((ConnectivityManager) object).getActiveNetworkInfo());
    }

    /**
     * 网络是否连接，不区分蜂窝和wifi
     *
     * @param context 上下文
     */
    public static boolean isNetworkConnected(Context context) {
        Optional<NetworkInfo> optional = getActiveNetworkInfo2(context);
        if (!optional.isPresent()) {
            DraleRiaLog.warn("NetworkUtil ", "NetworkInfo is null.");
            return false;
        }
        return optional.get().isConnected();
    }

    /**
     * 是否为wifi连接
     *
     * @param context 上下文
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            DraleRiaLog.error("NetworkUtil ", "isWifiConnected context is null");
            return false;
        }
        Optional<NetworkInfo> optional = getActiveNetworkInfo2(context);
        // Requires both connected and Wi-Fi type; a connected Ethernet network, for example, gives
        // false here and in isMobileNetwork.
        return optional.isPresent() && optional.get().isConnected() && optional.get().getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 是否为移动网络连接
     *
     * @param context 上下文
     */
    public static boolean isMobileNetwork(Context context) {
        if (context == null) {
            DraleRiaLog.warn("NetworkUtil ", "isMobileNetWork context is null");
            return false;
        }
        Optional<NetworkInfo> optional = getActiveNetworkInfo2(context);
        return optional.isPresent() && optional.get().isConnected() && optional.get().getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
