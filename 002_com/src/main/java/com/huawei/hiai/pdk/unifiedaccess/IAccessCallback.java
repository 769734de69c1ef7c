package com.huawei.hiai.pdk.unifiedaccess;

import java.io.InputStream;

/**
 * Told what the unified access gateway answered: the return code, then the result as text or as
 * an audio stream.
 */
public interface IAccessCallback {
    void onResult(InputStream inputStream);

    void onResult(String result);

    void onResultCode(int code, String message);
}
