package com.huawei.deviceai;

/**
 * DeviceAi sdk 监听接口
 */
public interface IDeviceAiKitSdkListener {
    /**
     * sdk初始化成功回调方法
     *
     * @param voiceAiSdk 接口实例
     */
    void onInit(VoiceAiSdk voiceAiSdk);

    /**
     * sdk初始化失败回调方法
     *
     * @param errorCode 错误码
     * @param message   错误描述信息
     */
    void onError(int errorCode, String message);
}
