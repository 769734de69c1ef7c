/*
 * Sends a single JSON "metadata" form part taken from the bundle's "requestBody" as a POST
 * request. The URL, access token, event and tag are read from the same bundle. The request tag
 * comes from the bundle's "requestTag" when it is non-empty, and otherwise from
 * HttpConfig.getEventsTag(event). After execute, the RequestCall goes to the inherited
 * doHttpRequest with no completion action.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpConfig;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpReqManager;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpRspCallback;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.RequestCall;
import com.huawei.hms.network.base.common.RequestBodyProviders;
import com.huawei.hms.network.httpclient.RequestBody;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Post string task for https request
 *
 */
public class PostStringTask extends AbsHttpRequestTask {
    private static final String TAG = "RequestTask_PostString";

    @Override
    boolean doExecute(Bundle args, HttpReqManager manager, HttpRspCallback callBack) {
        // A null bundle is logged and answered with true, the same value returned after a request
        // is sent.
        if (args == null) {
            KitLog.error(TAG, "doExecute bundle is null");
            return true;
        }
        String messageId = getMessageId(args);
        KitLog.info(TAG, "doPostEventStringAsync " + KitLog.getSecurityString(messageId));

        // Absent keys read as empty strings. For example, a bundle without "requestBody" still
        // posts a metadata part whose JSON content is "".
        String requestBody = SecureIntentUtil.getSecureBundleString(args, "requestBody", "");
        KitLog.debug(TAG, "doPostEventStringAsync " + requestBody);
        Map<String, RequestBody> parts = new LinkedHashMap<>();
        parts.put("metadata", RequestBodyProviders.create(HttpConfig.MediaTypes.JSON, requestBody));

        HttpConfig httpConfig = new HttpConfig();
        String connectAddress = SecureIntentUtil.getSecureBundleString(args, "recognizeUrl", "");
        httpConfig.setConnectAddress(connectAddress);
        String token = SecureIntentUtil.getSecureBundleString(args, "accessToken", "");
        httpConfig.setAccessToken(token);
        String event = SecureIntentUtil.getSecureBundleString(args, "requestEvent", "");
        // An empty or missing "requestTag" triggers the fallback below. For example, "" leads to
        // HttpConfig.getEventsTag(event), while "x" is used unchanged.
        String tag = SecureIntentUtil.getSecureBundleString(args, "requestTag", "");
        try {
            RequestCall requestCall = HttpReqManager
                    .newPostBuilder()
                    .url(httpConfig.getEventsUrl(event))
                    .headers(httpConfig.getRequestHeaders(event, messageId, args))
                    .addFormParts(parts)
                    .tag(TextUtils.isEmpty(tag) ? HttpConfig.getEventsTag(event) : tag)
                    .event(event)
                    .build();
            requestCall.setConnectTimeout(5_000).execute();
            // Null is passed as the completion action because no stream body needs releasing here.
            doHttpRequest(requestCall, manager, callBack, args, null);
        } catch (IllegalArgumentException e) {
            KitLog.error(TAG, "IllegalArgumentException when doPostEventStringAsync HttpManager post");
            callBack.onError(null, e, 0, event, args);
        }

        return true;
    }
}
