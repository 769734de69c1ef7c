/*
 * Receives a network request's outcome: a failure message, completion, or the raw response body.
 */
package com.huawei.hicar.config.cloud.network;

import okhttp3.ResponseBody;

public interface NetworkListener {
    void onFail(String error);

    void onFinish();

    void onResponse(ResponseBody responseBody);
}
