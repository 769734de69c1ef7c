/*
 * Stand-in for the maker's app store SDK: gets the outcome of a call.
 */
package com.huawei.appgallery.agd.api;

import com.huawei.appmarket.framework.coreservice.Status;

/**
 * Call outcome callback.
 *
 * @param <R> response type
 */
public interface ResultCallback<R> {
    void onResult(Status<R> status);
}
