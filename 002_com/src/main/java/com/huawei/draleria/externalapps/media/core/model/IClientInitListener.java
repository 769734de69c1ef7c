/*
 * Callback pair that reports whether client setup succeeded or failed.
 */
package com.huawei.draleria.externalapps.media.core.model;

/**
 * client初始化的回调接口
 */
public interface IClientInitListener {
    void onClientInit(IMediaClient client);

    void onClientError(int code, String msg);
}
