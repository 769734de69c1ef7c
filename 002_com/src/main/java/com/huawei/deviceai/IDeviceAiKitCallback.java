package com.huawei.deviceai;

/**
 * DeviceAi sdk 回调接口
 *
 */
public interface IDeviceAiKitCallback {
    /**
     * DeviceAi sdk 回调方法
     *
     * @param result  DeviceAiKitCallbackInfo的对象
     */
    void onCallback(DeviceAiKitCallbackInfo result);
}
