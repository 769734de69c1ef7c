/*
 * Sends the downchannel GET request. It builds the events URL from recognizeUrl and requestEvent,
 * adds headers carrying the access token and message id, and sets a 5000 connect timeout. The call
 * then runs through doHttpRequest on the current thread, so the chain waits for the response. It
 * returns true on every path, so the next task runs whether or not the request succeeded.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpConfig;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpReqManager;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpRspCallback;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.builder.GetRequestBuilder;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.RequestCall;

public class GetRequestTask extends AbsHttpRequestTask {
    @Override
    boolean doExecute(Bundle requestBundle, HttpReqManager httpReqManager, HttpRspCallback httpRspCallback) {
        // A missing bundle is logged and skipped instead of stopping the chain.
        if (null == requestBundle) {
            KitLog.error("RequestTask_Get", "doExecute bundle is null");
            return true;
        }
        String messageId = getMessageId(requestBundle);
        KitLog.info("RequestTask_Get", "doGetCmdAsync " + KitLog.getSecurityString(messageId));
        HttpConfig config = new HttpConfig();
        config.setConnectAddress(SecureIntentUtil.getSecureBundleString(requestBundle, "recognizeUrl", ""));
        // Reads the token that AccessTokenRequestTask stores. An absent token becomes an empty
        // string.
        config.setAccessToken(SecureIntentUtil.getSecureBundleString(requestBundle, "accessToken", ""));
        String requestEvent = SecureIntentUtil.getSecureBundleString(requestBundle, "requestEvent", "");
        try {
            RequestCall requestCall = ((GetRequestBuilder) HttpReqManager.newGetBuilder().url(config.getEventsUrl(requestEvent, requestBundle)))
                    .headers(config.getRequestHeaders(requestEvent, messageId, requestBundle))
                    .tag("downchannel")
                    .event(requestEvent)
                    .build();
            requestCall.setConnectTimeout(5000).execute();
            doHttpRequest(requestCall, httpReqManager, httpRspCallback, requestBundle, null);
        } catch (IllegalArgumentException e) {
            KitLog.error("RequestTask_Get", "IllegalArgumentException when doGetCmdAsync HttpManager");
            httpRspCallback.onError(null, e, 0, requestEvent, requestBundle);
        }
        return true;
    }
}
