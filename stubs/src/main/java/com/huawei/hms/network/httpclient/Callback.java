/*
 * Stand-in for the maker's network kit: the answer of an enqueued request.
 */
package com.huawei.hms.network.httpclient;

import java.io.IOException;

/**
 * Request callback.
 *
 * @param <T> body type
 */
public abstract class Callback<T> {
    public abstract void onResponse(Submit<T> submit, Response<T> response) throws IOException;

    public abstract void onFailure(Submit<T> submit, Throwable throwable);
}
