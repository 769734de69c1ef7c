/*
 * Stand-in for the maker's app store service: the outcome of one call, with its response.
 */
package com.huawei.appmarket.framework.coreservice;

/**
 * Outcome of a call.
 *
 * @param <R> response type
 */
public class Status<R> {
    /** Code of a call that succeeded. */
    public static final int SUCCESS = 0;

    /** Code of a call made without a connection to the store service. */
    public static final int NOT_CONNECTED = 2;

    private final int statusCode;
    private final R response;

    public Status(int statusCode, R response) {
        this.statusCode = statusCode;
        this.response = response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public R getResponse() {
        return response;
    }
}
