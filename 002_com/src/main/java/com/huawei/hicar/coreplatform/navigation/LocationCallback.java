package com.huawei.hicar.coreplatform.navigation;

import com.huawei.draleria.base.entity.LocationBean;

/**
 * 典型地名回调的callback
 */
public interface LocationCallback {
    /**
     * 定位成功,更新位置信息
     *
     * @param locationInfo 定位信息
     */
    void onLocationChanged(LocationBean locationInfo);

    /**
     * 定位失败
     *
     * @param errorInfo 错误信息
     */
    void onLocationFail(String errorInfo);

    /**
     * 前台定位关闭通知回调
     *
     * @param errorInfo 错误信息
     */
    void onLocationDisabled(String errorInfo);
}
