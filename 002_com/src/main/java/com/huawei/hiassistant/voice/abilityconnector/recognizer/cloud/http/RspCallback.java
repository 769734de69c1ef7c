package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http;

import android.os.Bundle;

import com.huawei.hms.network.httpclient.ResponseBody;
import com.huawei.hms.network.httpclient.Submit;

/**
 * 应答回调
 */
public interface RspCallback {
    /**
     * 错误应答回调
     * @param call 请求任务
     * @param t 错误信息
     * @param responseCode http statusCode
     * @param bodyStr 应答的bodyStr
     * @param infoBundle 额外的信息，用于填充错误上报
     */
    void onError(Submit<ResponseBody> call, Exception t, int responseCode, String bodyStr,
            Bundle infoBundle);
}
