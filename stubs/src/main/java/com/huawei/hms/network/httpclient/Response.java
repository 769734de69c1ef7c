/*
 * Stand-in for the maker's network kit: an HTTP response.
 */
package com.huawei.hms.network.httpclient;

import java.io.Closeable;
import java.util.List;
import java.util.Map;

/**
 * An HTTP response.
 *
 * @param <T> body type
 */
public final class Response<T> implements Closeable {
    private final int code;
    private final String message;
    private final String url;
    private final Map<String, List<String>> headers;
    private final T body;

    Response(int code, String message, String url, Map<String, List<String>> headers, T body) {
        this.code = code;
        this.message = message;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public T getBody() {
        return body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    @Override
    public void close() {
    }
}
