package com.huawei.ids.pdk.operator;

/**
 * Told the result of an upload or delete on the cloud data service.
 */
public interface ICloudDataCallback {
    /**
     * 返回结果
     *
     * @param errorCode 0 为成功
     * @param errorMessage 描述信息
     */
    void onResult(int errorCode, String errorMessage);
}
