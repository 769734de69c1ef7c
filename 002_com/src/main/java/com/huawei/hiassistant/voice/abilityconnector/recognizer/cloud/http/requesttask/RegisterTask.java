/*
 * Posts a register request whose only form part, named "json", holds the bundle's "requestBody"
 * string as JSON. The connect address, access token and event come from the bundle through an
 * HttpConfig, and the tag is derived from the event by HttpConfig.getLoginTag. Before execute, the
 * call gets a connect timeout of 5_000 plus read and write timeouts of 10_000. It is then passed
 * to the inherited doHttpRequest with no completion action.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask;

import android.os.Bundle;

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
 * Posts the register request.
 *
 */
public class RegisterTask extends AbsHttpRequestTask {
    private static final String TAG = "RequestTask_Register";

    @Override
    boolean doExecute(Bundle args, HttpReqManager manager, HttpRspCallback callBack) {
        // A null bundle stops the task before anything is logged or built, yet still returns true
        // like a completed send.
        if (args == null) {
            KitLog.error(TAG, "doExecute bundle is null");
            return true;
        }
        String messageId = getMessageId(args);
        KitLog.info(TAG, "doRegAsync " + KitLog.getSecurityString(messageId));
        String requestBody = SecureIntentUtil.getSecureBundleString(args, "requestBody", "");
        KitLog.debug(TAG, "doRegAsync " + requestBody);
        // The map is sized for its single entry. The part key here is "json", not the "metadata"
        // used by the event tasks.
        Map<String, RequestBody> formParts = new LinkedHashMap<>(1);
        RequestBody json = RequestBodyProviders.create(HttpConfig.MediaTypes.JSON, requestBody);
        formParts.put("json", json);
        HttpConfig httpConfig = new HttpConfig();
        String connectAddress = SecureIntentUtil.getSecureBundleString(args, "recognizeUrl", "");
        httpConfig.setConnectAddress(connectAddress);
        String token = SecureIntentUtil.getSecureBundleString(args, "accessToken", "");
        httpConfig.setAccessToken(token);
        String event = SecureIntentUtil.getSecureBundleString(args, "requestEvent", "");
        try {
            RequestCall requestCall = HttpReqManager
                    .newPostBuilder()
                    .url(httpConfig.getEventsUrl(event))
                    .headers(httpConfig.getRequestHeaders(event, messageId, args))
                    .addFormParts(formParts)
                    .tag(HttpConfig.getLoginTag(event))
                    .event(event)
                    .build();
            // This is the only task here that also sets read and write timeouts. The connect
            // timeout matches the other POST tasks at 5_000.
            requestCall.setConnectTimeout(5_000)
                    .setReadTimeout(10_000)
                    .setWriteTimeout(10_000)
                    .execute();
            doHttpRequest(requestCall, manager, callBack, args, null);
        } catch (IllegalArgumentException e) {
            KitLog.error(TAG, "IllegalArgumentException when doRegAsync HttpManager post");
            callBack.onError(null, e, 0, event, args);
        }
        return true;
    }
}
