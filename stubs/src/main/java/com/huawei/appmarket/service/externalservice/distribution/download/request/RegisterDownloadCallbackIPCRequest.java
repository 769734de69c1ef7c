/*
 * Stand-in for the maker's app store download service: a request to it.
 */
package com.huawei.appmarket.service.externalservice.distribution.download.request;

import com.huawei.appmarket.service.externalservice.distribution.download.IDownloadCallback;

/**
 * A download service request.
 */
public class RegisterDownloadCallbackIPCRequest {
    private IDownloadCallback callback;

    public void setCallback(IDownloadCallback value) {
        callback = value;
    }
}
