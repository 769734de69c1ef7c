/*
 * Stand-in for the maker's network kit: an HTTP response.
 */
package com.huawei.hms.network.httpclient;

import java.io.Closeable;

/**
 * An HTTP response.
 *
 * @param <T> body type
 */
public final class Response<T> implements Closeable {
    private final int code;
    private final String url;
    private final T body;

    Response(int code, String url, T body) {
        this.code = code;
        this.url = url;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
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
