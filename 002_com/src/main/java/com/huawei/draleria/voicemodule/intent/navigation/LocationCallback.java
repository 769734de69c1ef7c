package com.huawei.draleria.voicemodule.intent.navigation;

import com.huawei.draleria.base.entity.LocationBean;

/**
 * 获取位置信息回调接口
 */
public interface LocationCallback {
    /**
     * 定位失败
     *
     * @param errorCode 错误码
     */
    void onLocationFail(String errorCode);

    /**
     * 定位成功
     *
     * @param locationBean 位置信息
     */
    void onLocationChanged(LocationBean locationBean);

    /**
     * 用户的定位服务被关闭
     *
     * @param errorCode 错误码
     */
    void onLocationDisabled(String errorCode);
}
