/*
 * Reports whether the active network connection is a mobile data one, querying the connectivity
 * system service through the application context.
 */
package com.huawei.draleria.deviceai.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.draleria.base.AppContext;

public class NetWorkUtil {
    private NetWorkUtil() {
    }

    public static boolean isMobilNetWork() {
        Object systemService = AppContext.getAppContext().getSystemService("connectivity");
        if (systemService instanceof ConnectivityManager) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) systemService).getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return false;
            }
            // 0 is the value of ConnectivityManager.TYPE_MOBILE; any other active type, no active
            // network or an unexpected service object all yield false.
            return activeNetworkInfo.getType() == 0;
        }
        return false;
    }
}
