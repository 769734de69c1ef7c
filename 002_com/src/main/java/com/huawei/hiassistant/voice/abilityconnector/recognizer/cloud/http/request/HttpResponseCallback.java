package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request;

/**
 * Told when the response of a request has arrived, before it is handed on.
 */
public interface HttpResponseCallback {
    /**
     * The response has arrived.
     */
    void getResponse();
}
