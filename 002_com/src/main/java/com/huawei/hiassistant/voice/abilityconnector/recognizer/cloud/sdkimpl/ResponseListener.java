package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.sdkimpl;

/**
 * Hears how a request to the cloud ended.
 */
public interface ResponseListener {
    /**
     * The request succeeded.
     *
     * @param code the status code, or the request id
     * @param event the event the request was for
     */
    void onSucceed(int code, String event);

    /**
     * The request failed.
     *
     * @param errorCode the error
     * @param errorMessage what failed
     * @param event the event the request was for
     */
    void onFailed(int errorCode, String errorMessage, String event);
}
