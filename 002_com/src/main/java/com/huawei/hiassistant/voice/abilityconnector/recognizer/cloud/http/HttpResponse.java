package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http;

import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.RequestCall;
import com.huawei.hms.network.httpclient.Response;
import com.huawei.hms.network.httpclient.ResponseBody;

/**
 * The answer to a request: the network response, with the call it answers.
 */
public class HttpResponse {
    private Response<ResponseBody> response;

    private RequestCall requestCall;

    /**
     * The network response.
     *
     * @return the response
     */
    public Response<ResponseBody> get() {
        return response;
    }

    /**
     * Sets the network response.
     *
     * @param response the response
     */
    @SuppressWarnings("unchecked")
    public void setResponseBodyResponse(Response response) {
        this.response = (Response<ResponseBody>) response;
    }

    public RequestCall getRequestCall() {
        return requestCall;
    }

    public void setRequestCall(RequestCall requestCall) {
        this.requestCall = requestCall;
    }
}
