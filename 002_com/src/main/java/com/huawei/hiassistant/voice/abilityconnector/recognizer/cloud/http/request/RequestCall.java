/*
 * Holds one OkHttpRequest with optional timeouts. execute builds the Request and creates a Submit,
 * either on the shared client or, when any timeout is set, on a derived client with those timeouts
 * and no connection retries. execute only creates the Submit; callers fetch it afterwards through
 * getSubmit.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request;

import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.OkClientMgr;
import com.huawei.hms.network.httpclient.HttpClient;
import com.huawei.hms.network.httpclient.Request;
import com.huawei.hms.network.httpclient.ResponseBody;
import com.huawei.hms.network.httpclient.Submit;

/**
 * RequestCall
 *
 */
public class RequestCall {
    private OkHttpRequest okHttpRequest;

    private Request request;

    private Submit<ResponseBody> submit;

    private HttpClient client;

    private int readTimeout;

    private int writeTimeout;

    private int connectTimeout;

    public RequestCall(OkHttpRequest request) {
        this.okHttpRequest = request;
    }

    public RequestCall setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public RequestCall setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    public RequestCall setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /**
     * execute
     */
    public void execute() {
        // The request is regenerated on each execute, which runs the subclass's body building
        // again.
        request = createRequest();
        HttpClient httpClient = OkClientMgr.getInstance().getOkHttpClient();
        // Any positive timeout triggers the derived client, and unset ones take defaults: setting
        // only readTimeout 3000 gives read 3000, write 40000 and connect 5000.
        if (readTimeout > 0 || writeTimeout > 0 || connectTimeout > 0) {
            readTimeout = readTimeout > 0 ? readTimeout : 50000;
            writeTimeout = writeTimeout > 0 ? writeTimeout : 40000;
            connectTimeout = connectTimeout > 0 ? connectTimeout : 5000;
            // With no shared client, submit stays null and getSubmit returns null.
            if (httpClient != null) {
                client = httpClient.newBuilder().readTimeout(readTimeout)
                        .writeTimeout(writeTimeout)
                        .connectTimeout(connectTimeout)
                        .retryTimeOnConnectionFailure(0)
                        .build();
                submit = client.newSubmit(request);
            }

            return;
        }
        if (httpClient != null) {
            submit = httpClient.newSubmit(request);
        }
    }

    public OkHttpRequest getOkHttpRequest() {
        return okHttpRequest;
    }

    /**
     * Null before execute, or when no client was available.
     */
    public Submit<ResponseBody> getSubmit() {
        return submit;
    }

    /**
     * createRequest
     *
     * @return Request
     */
    private Request createRequest() {
        return okHttpRequest.generateRequest();
    }
}
