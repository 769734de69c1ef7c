package com.huawei.hiassistant.voice.abilityconnector.operation;

/**
 * Initialize the callback interface before authorization.
 *
 */
public interface AuthCallBack {
    void onInit();

    /**
     * Reports a failure during initialization, with a code and a message.
     */
    void onError(int errorCode, String errorMsg);
}
