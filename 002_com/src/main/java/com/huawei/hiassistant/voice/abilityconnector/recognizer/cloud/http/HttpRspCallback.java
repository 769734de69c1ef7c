/*
 * Base callback for recognizer HTTP responses. Subclasses must implement onError and onParseData.
 * The parse-begin, parse-failed, websocket-parse-failed and parse-completed hooks do nothing by
 * default, and onResponse only logs.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hms.network.httpclient.ResponseBody;
import com.huawei.hms.network.httpclient.Submit;

import java.util.Map;

import org.json.JSONObject;

public abstract class HttpRspCallback {
    private static final String TAG = "HttpRspCallback";

    /**
     * Shared no-op instance for callers that need a non-null callback but ignore every result.
     */
    public static final HttpRspCallback BACK_DEFAULT_CALLBACK = new HttpRspCallback() {
        @Override
        public void onError(Submit<ResponseBody> call, Exception exception, int code, String event, Bundle extras) {}

        @Override
        public void onParseData(Map responseHeaders, JSONObject responseBody, String event, Bundle extras) {}
    };

    /**
     * Logs the code at debug level on success and at error level otherwise, and ignores a null
     * response. Subclasses that override it lose this logging unless they call super.
     */
    public void onResponse(HttpResponse response, int statusCode, String event, Bundle extras) {
        if (null != response) {
            if (response.get().isSuccessful()) {
                KitLog.debug(TAG, "onResponse:" + response.get().getCode());
            } else {
                KitLog.error(TAG, "onResponse error:" + response.get().getCode());
            }
        }
    }

    public abstract void onError(Submit<ResponseBody> call, Exception exception, int statusCode, String event,
                                 Bundle extras);

    public void onParseBegin(HttpResponse response, Bundle extras) {}

    public abstract void onParseData(Map responseHeaders, JSONObject responseBody, String event, Bundle extras);

    public void onParseFailed(HttpResponse response, String event, Bundle extras) {}

    public void onWebsocketParseFailed(String event, Bundle extras) {}

    public void onParseCompleted(String event, Bundle extras) {}
}
