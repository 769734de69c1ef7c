/*
 * Stand-in for the maker's app store SDK: the outcome of a call, handed to a callback once known.
 */
package com.huawei.appgallery.agd.api;

import com.huawei.appmarket.framework.coreservice.Status;

/**
 * A pending call outcome.
 *
 * @param <Q> request type
 * @param <R> response type
 */
public class PendingResult<Q, R> {
    private final Status<R> status;

    PendingResult(Status<R> status) {
        this.status = status;
    }

    /**
     * Hands the outcome to a callback.
     *
     * @param callback the callback
     */
    public void setResultCallback(ResultCallback<R> callback) {
        if (callback != null) {
            callback.onResult(status);
        }
    }
}
