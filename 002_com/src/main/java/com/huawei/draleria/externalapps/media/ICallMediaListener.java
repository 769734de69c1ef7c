/*
 * Callback for the result of calling a media app: success, or failure with code and message.
 */
package com.huawei.draleria.externalapps.media;

/**
 * 媒体应用调用结果的回调接口
 *
 */
public interface ICallMediaListener {
    void onCallMediaSuc();

    void onCallMediaFail(int errCode, String errMsg);
}
