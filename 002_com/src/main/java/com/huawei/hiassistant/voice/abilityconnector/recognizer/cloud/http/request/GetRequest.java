/*
 * Produces a GET request with no body from the shared builder that OkHttpRequest prepares.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request;

import com.huawei.hms.network.httpclient.Request;
import com.huawei.hms.network.httpclient.RequestBody;

import java.util.Map;

/**
 * GetRequest
 *
 */
public class GetRequest extends OkHttpRequest {
    public GetRequest(String url, Object tag, Map<String, String> headers, int id, String event) {
        super(url, tag, headers, id, event);
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        // The requestBody argument is ignored, so GET always goes out without a body.
        return builder.method("GET").build();
    }

    @Override
    protected RequestBody buildRequestBody() {
        // generateRequest passes this null straight to buildRequest.
        return null;
    }
}
