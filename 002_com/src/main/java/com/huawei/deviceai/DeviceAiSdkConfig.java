package com.huawei.deviceai;

import com.huawei.hiassistant.platform.base.northinterface.SdkConfig;

/**
 * DeviceAi Sdk Config
 *
 */
public interface DeviceAiSdkConfig {
    /**
     * Interface fields are implicitly public static final, so every implementer sees this TAG.
     */
    String TAG = DeviceAiSdkConfig.class.getSimpleName();

    /**
     * 在设备初始化时填充DeviceModel内容，用于上报。
     * @return DeviceModel
     */
    default String getDeviceModel(){
        // Each default builds a throwaway anonymous SdkConfig and returns its value, so an
        // implementer that overrides nothing gets the platform defaults. A new instance is made on
        // every call and nothing is cached.
        return new SdkConfig() {
        }.getDeviceModel();
    };

    /**
     * 是否上报日志。
     * @return true - 上报，false - 不上报
     */
    default boolean isAllowHaReport(){
        // Override only the getters whose value should differ; every other getter keeps delegating
        // per call.
        return new SdkConfig() {
        }.isAllowHaReport();
    };

    /**
     * 是否显示中间结果。
     * @return true - 显示，false - 不显示
     */
    default boolean isDisplayAsrInInterrupt(){
        return new SdkConfig() {
        }.isDisplayAsrInInterrupt();
    };

    /**
     * 判断是否过滤零数据。
     * @return true - 过滤，false - 不过滤
     */
    default boolean isFilterZeroData(){
        return new SdkConfig() {
        }.isFilterZeroData();
    };

    /**
     * 启用日志打印。
     * @return true - 启用，false - 不启用
     */
    default boolean isLogDebugForceOn(){
        return new SdkConfig() {
        }.isLogDebugForceOn();
    };

    /**
     * 是否需要手机端HMS版本支持。
     * @return true - 需要，false - 不需要
     */
    default boolean isNeedHms(){
        return new SdkConfig() {
        }.isNeedHms();
    };

    /**
     * 是否需要音量回调。
     * @return true - 需要，false - 不需要
     */
    default boolean isNeedVolumeCallback(){
        return new SdkConfig() {
        }.isNeedVolumeCallback();
    };

    /**
     * 是否支持网络库动态切换AI。
     * @return true - 支持，false - 不支持
     */
    default boolean isNetworkKitSupportSwitchAi(){
        return new SdkConfig() {
        }.isNetworkKitSupportSwitchAi();
    };

    /**
     * 是否需要支持摄像头。
     * @return true - 需要，false - 不需要
     */
    default boolean isSupportCamera(){
        return new SdkConfig() {
        }.isSupportCamera();
    };

    /**
     * 是否支持打断。
     * @return true - 支持，false - 不支持
     */
    default boolean isSupportInterrupt(){
        return new SdkConfig() {
        }.isSupportInterrupt();
    };
}
