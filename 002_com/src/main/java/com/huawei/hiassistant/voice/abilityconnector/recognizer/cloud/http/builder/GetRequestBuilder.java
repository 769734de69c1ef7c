/*
 * Builds a GET request from the URL, tag, headers, id and event held in the inherited builder
 * fields, and returns it wrapped, unsent, in a RequestCall.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.builder;

import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.GetRequest;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.RequestCall;

/**
 * GetRequestBuilder
 *
 */
public class GetRequestBuilder extends OkHttpRequestBuilder<GetRequestBuilder> {

    @Override
    public RequestCall build() {
        return new GetRequest(requestUrl, requestTag, requestHeaders, requestId, requestEvent).build();
    }

}
