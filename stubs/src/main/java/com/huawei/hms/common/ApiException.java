/*
 * Stand-in for the maker's mobile-services SDK: the failure of a service call, with its status.
 */
package com.huawei.hms.common;

/**
 * A failed service call.
 */
public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int statusCode;

    /**
     * Creates the exception.
     *
     * @param statusCode status of the call
     * @param message what failed
     */
    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
