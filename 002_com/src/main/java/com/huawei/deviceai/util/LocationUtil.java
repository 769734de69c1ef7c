/*
 * Exposes location checks as a lazily created singleton that forwards each call, with its context,
 * to the platform base LocationUtil singleton and returns the answer unchanged. LocationCode lists
 * integer status codes 0 to 3 for location outcomes.
 */
package com.huawei.deviceai.util;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 位置工具类.
 */
public class LocationUtil {

    private LocationUtil() {
    }

    /**
     * SingletonHolder is initialised only on the first call here, and JVM class initialisation
     * guarantees INSTANCE is created once, even across threads.
     */
    public static LocationUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 判断定位服务是否开启.
     *
     * @param context 上下文
     * @return true位置服务开启，否则关闭
     */
    public boolean isLocationServiceOn(Context context) {
        return com.huawei.hiassistant.platform.base.util.LocationUtil.getInstance().isLocationServiceOn(context);
    }

    /**
     * 定位（一次性定位）
     *
     * @param context 上下文
     * @return 经纬度string
     */
    @NonNull
    public String getLngAndLat(Context context) {
        // The longitude and latitude text of the one-shot fix comes straight from the platform,
        // and this wrapper adds no parsing of it.
        return com.huawei.hiassistant.platform.base.util.LocationUtil.getInstance().getLngAndLat(context);
    }

    /**
     * 获取上一次位置错误码.
     *
     * @param context 上下文
     * @return 状态码
     */
    public int getErrorCode(Context context) {
        return com.huawei.hiassistant.platform.base.util.LocationUtil.getInstance().getErrorCode(context);
    }

    private static class SingletonHolder {
        private static final LocationUtil INSTANCE = new LocationUtil();
    }

    /**
     * 位置错误码.
     */
    public static class LocationCode {
        /**
         * 定位成功.
         */
        public static final int SUCCESS = 0;
        /**
         * 定位服务关闭.
         */
        public static final int ERROR_LOCATION_SERVICE = 1;
        /**
         * 权限申请失败.
         */
        public static final int ERROR_PERMISSION = 2;
        /**
         * 开启失败.
         */
        public static final int ERROR_PHONE = 3;
    }
}
