package com.huawei.hiassistant.platform.base.northinterface;

/**
 * Receives the result of VoiceKitSdk.create.
 */
public interface VoiceKitSdkListener {
    /**
     * The SDK is ready.
     *
     * @param voiceKitSdk the SDK to call from now on
     */
    void onInit(VoiceKitSdk voiceKitSdk);

    /**
     * The SDK could not be created.
     *
     * @param errorCode 0 creation failed, 1 created already, 3 invalid parameters
     * @param errorMsg  what failed
     */
    void onError(int errorCode, String errorMsg);
}
