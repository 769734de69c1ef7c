package com.huawei.draleria.mdmp.iot.interfaces;

/**
 * Iot数据接收回调接口
 */
public interface IotDataCallback {
    /**
     * Json数据回调
     *
     * @param dataJson dataJson
     */
    void onSuccess(String dataJson);

    /**
     * 失败回调
     *
     * @param message 错误信息
     */
    void onFailure(String message);
}
