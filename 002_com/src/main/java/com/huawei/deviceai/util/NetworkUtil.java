/*
 * Declares network state and transport type codes and forwards availability and type queries to
 * the platform base NetworkUtil. States run 0 (unavailable), 1 (connected but unvalidated), 2
 * (validated). Types are 0 wifi, 1 cellular, 2 ethernet, -1 none.
 */
package com.huawei.deviceai.util;

import android.content.Context;

/**
 * 网络工具类.
 */
public class NetworkUtil {

    /**
     * 网络不可用的状态标识.
     */
    public static final int NETWORK_UNAVAILABLE = 0;

    /**
     * 网络可用但网络不可用（待验证的）的状态标识.
     */
    public static final int NETWORK_UNVALIDATED = 1;

    /**
     * 网络可用且网络可用（已验证的）的状态标识.
     */
    public static final int NETWORK_VALIDATED = 2;

    /**
     * wifi网络类型.
     */
    public static final int NETWORK_TYPE_WIFI = 0;

    /**
     * 蜂窝网络类型.
     */
    public static final int NETWORK_TYPE_CELLULAR = 1;

    /**
     * 以太网络类型.
     */
    public static final int NETWORK_TYPE_ETHERNET = 2;

    /**
     * 无效网络类型.
     */
    public static final int NETWORK_TYPE_NA = -1;

    private static final String TAG = "NetworkUtil";

    /*
     * NetWorkUtils类，不允许单独调用来构建NetWorkUtils类.
     */
    private NetworkUtil() {
    }

    /**
     * 判断当前网络是否可用.
     *
     * @param context 上下文
     * @return true为网络可用，反之不可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // The context goes to the platform unchecked, and its boolean comes back unchanged.
        return com.huawei.hiassistant.platform.base.util.NetworkUtil.isNetworkAvailable(context);
    }

    /**
     * 获取当前网络的传输类型.
     *
     * @param context 上下文
     * @return 返回当前网络的传输类型
     */
    public static int getNetworkType(Context context) {
        // The returned int is the platform's value, passed through without mapping.
        return com.huawei.hiassistant.platform.base.util.NetworkUtil.getNetworkType(context);
    }
}
