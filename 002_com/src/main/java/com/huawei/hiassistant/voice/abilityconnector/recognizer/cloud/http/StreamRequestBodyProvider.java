package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http;

import android.os.Bundle;

import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.StreamRequestBody;

import java.util.Optional;

/**
 * Gives the audio body of a streamed request when the request is sent.
 */
public interface StreamRequestBodyProvider {
    /**
     * The body to send for the request.
     *
     * @param bundle the request's bundle
     * @return the body, empty when the request is no longer wanted
     */
    Optional<StreamRequestBody> provide(Bundle bundle);
}
