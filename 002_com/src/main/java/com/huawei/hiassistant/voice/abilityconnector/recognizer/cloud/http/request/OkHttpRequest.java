/*
 * Base for the HTTP requests in this package. The constructor stores the URL, tag, headers, id and
 * event and rejects a null URL. It then starts a request builder from the shared client with URL,
 * tag and headers set. Subclasses supply the body and method through buildRequestBody and
 * buildRequest, which generateRequest calls in that order; build only wraps this object in a
 * RequestCall.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.OkClientMgr;
import com.huawei.hms.network.base.common.Headers;
import com.huawei.hms.network.httpclient.HttpClient;
import com.huawei.hms.network.httpclient.Request;
import com.huawei.hms.network.httpclient.RequestBody;

import java.util.Locale;
import java.util.Map;

/**
 * OkHttpRequest
 *
 */
public abstract class OkHttpRequest {

    private static final String TAG = "OkHttpRequest";

    /**
     * url
     */
    protected String url;

    /**
     * tag
     */
    protected Object tag;

    /**
     * header
     */
    protected Map<String, String> headers;

    /**
     * id
     */
    protected int id;

    /**
     * event
     */
    protected String event;

    /**
     * Set by initBuilder during construction and finished by the subclass's buildRequest.
     */
    protected Request.Builder builder;

    /**
     * request
     *
     * @param url url
     * @param tag tag
     * @param headers headers
     * @param id id
     * @param event event
     */
    protected OkHttpRequest(String url, Object tag, Map<String, String> headers, int id, String event) {
        this.url = url;
        this.tag = tag;
        this.headers = headers;
        this.id = id;
        this.event = event;

        // The fields are assigned before this check, but construction still fails with
        // IllegalArgumentException for a null URL.
        if (url == null) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "url can not be null"));
        }
        // Runs inside this constructor, so an override of appendHeaders runs before the subclass's
        // own fields are set.
        initBuilder();
    }

    /**
     * initBuilder
     */
    private void initBuilder() {
        HttpClient okHttpClient = OkClientMgr.getInstance().getOkHttpClient();
        if (okHttpClient == null) {
            // Without a shared client no request can be built, so construction fails with
            // IllegalArgumentException.
            throw new IllegalArgumentException(String.format(Locale.ROOT, "httpClient is null"));
        }
        builder = okHttpClient.newRequest().url(url).tag(tag);
        appendHeaders();
    }

    /**
     * appendHeaders
     */
    protected void appendHeaders() {
        Headers.Builder headerBuilder = new Headers.Builder();
        // A null or empty header map adds no headers.
        if (headers == null || headers.isEmpty()) {
            return;
        }

        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Entries with an empty or null key or value are skipped with an error log rather than
            // failing the request.
            if (TextUtils.isEmpty(header.getKey())) {
                KitLog.error(TAG, "appendHeaders key is null");
                continue;
            }
            if (TextUtils.isEmpty(header.getValue())) {
                KitLog.error(TAG, header.getKey() + " appendHeaders value is null");
                continue;
            }
            builder.addHeader(header.getKey(), header.getValue());
        }
    }

    /**
     * buildRequest
     *
     * @param requestBody requestBody
     * @return Request
     */
    protected abstract Request buildRequest(RequestBody requestBody);

    /**
     * buildRequestBody
     *
     * @return RequestBody
     */
    protected abstract RequestBody buildRequestBody();

    /**
     * generateRequest
     *
     * @return Request
     */
    public Request generateRequest() {
        // The body is built first and passed in; GetRequest ignores it.
        return buildRequest(buildRequestBody());
    }

    /**
     * build
     *
     * @return RequestCall
     */
    public RequestCall build() {
        return new RequestCall(this);
    }

    /**
     * getEvent
     *
     * @return event
     */
    public String getEvent() {
        return event;
    }

    /**
     * getId
     *
     * @return id
     */
    public int getId() {
        return id;
    }
}
