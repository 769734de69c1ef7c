/*
 * Callback interface that receives a unified access request's outcome as an OkHttp response,
 * stream, string, or code with message.
 */
package com.huawei.kit.tts.unifiedaccess;

import java.io.InputStream;

import okhttp3.Response;

/**
 * Callback for unified access requests.
 */
public interface IAsCallback {
    void onResponse(Response response);

    void onResult(InputStream inputStream);

    void onResult(String result);

    void onResultCode(int code, String message);
}
