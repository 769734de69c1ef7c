package com.huawei.hicar.client.control.nss;

/**
 * Outcome of one NSS post: response text on success, a reason on failure.
 */
public interface NssCallBack {
    void onFailure(String errorMessage);

    void onSuccess(String result);
}
