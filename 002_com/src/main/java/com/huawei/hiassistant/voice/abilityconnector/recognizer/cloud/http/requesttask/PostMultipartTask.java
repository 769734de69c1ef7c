/*
 * Sends a recognition event as a two-part POST: a JSON "metadata" part built from the bundle's
 * "requestBody" string, followed by an "audio" part that the injected StreamRequestBodyProvider
 * supplies. The URL, token and event name also come from the bundle, through an HttpConfig. The
 * built RequestCall is executed and then handed to the inherited doHttpRequest, together with a
 * callback that calls onResponseSuccess on the audio body. Every path through doExecute returns
 * true, including the early exits for a null bundle, a null provider or an absent stream body.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpConfig;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpReqManager;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpRspCallback;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.StreamRequestBodyProvider;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.RequestCall;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.StreamRequestBody;
import com.huawei.hms.network.base.common.RequestBodyProviders;
import com.huawei.hms.network.httpclient.RequestBody;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Requesttask for handling multipart format for post request.
 *
 */
public class PostMultipartTask extends AbsHttpRequestTask {
    private static final String TAG = "RequestTask_PostMultipart";

    /**
     * Supplies the streaming audio body for each execution. If it was constructed with null,
     * doExecute logs and sends nothing.
     */
    private StreamRequestBodyProvider streamBodyProvider;

    public PostMultipartTask(StreamRequestBodyProvider streamRequestBodyProvider) {
        streamBodyProvider = streamRequestBodyProvider;
    }

    @Override
    boolean doExecute(Bundle args, HttpReqManager manager, HttpRspCallback callBack) {
        if (args == null) {
            KitLog.error(TAG, "doExecute bundle is null");
            return true;
        }

        if (streamBodyProvider == null) {
            KitLog.error(TAG, "doExecute streamRequestBodyProvider is null");
            return true;
        }

        String messageId = getMessageId(args);
        KitLog.info(TAG, "doPostEventMultipartAsync " + KitLog.getSecurityString(messageId));

        String requestBody = SecureIntentUtil.getSecureBundleString(args, "requestBody", "");
        KitLog.debug(TAG, "doPostEventMultipartAsync " + requestBody);
        // LinkedHashMap keeps insertion order, so "metadata" is always added to the form before
        // "audio". A missing "requestBody" key gives an empty JSON string, not a skipped part.
        Map<String, RequestBody> parts = new LinkedHashMap<>();
        parts.put("metadata", RequestBodyProviders.create(HttpConfig.MediaTypes.JSON, requestBody));

        // The stream body is fetched only after the metadata part is built. If the Optional is
        // empty, the method returns before any request exists and the metadata part is simply
        // dropped.
        Optional<StreamRequestBody> optional = streamBodyProvider.provide(args);
        if (!optional.isPresent()) {
            KitLog.error(TAG, "doExecute streamRequestBody is null");
            return true;
        }

        StreamRequestBody streamRequestBody = optional.get();
        parts.put("audio", streamRequestBody);
        HttpConfig httpConfig = new HttpConfig();
        String connectAddress = SecureIntentUtil.getSecureBundleString(args, "recognizeUrl", "");
        httpConfig.setConnectAddress(connectAddress);
        String token = SecureIntentUtil.getSecureBundleString(args, "accessToken", "");
        httpConfig.setAccessToken(token);
        String event = SecureIntentUtil.getSecureBundleString(args, "requestEvent", "");
        try {
            // Multipart mode is chosen by an exact string match. For example, an event of
            // "speechRecognize" gives setMultipart(true), while any other value, including the
            // empty default, gives false.
            RequestCall requestCall = HttpReqManager
                    .newPostBuilder()
                    .url(httpConfig.getEventsUrl(event, args))
                    .headers(httpConfig.getRequestHeaders(event, messageId, args))
                    .addFormParts(parts)
                    .setMultipart("speechRecognize".equals(event))
                    .tag("startSolleDor")
                    .event(event)
                    .build();
            requestCall.setConnectTimeout(5_000).execute();
            // releaseStream is passed in as the action that calls onResponseSuccess on this same
            // audio body, so the stream is finished through doHttpRequest rather than in this
            // method.
            doHttpRequest(requestCall, manager, callBack, args, () -> releaseStream(streamRequestBody));
        } catch (IllegalArgumentException e) {
            KitLog.error(TAG, "IllegalArgumentException when doPostEventMultipartAsync ");
            callBack.onError(null, e, 0, event, args);
        }

        return true;
    }

    private static void releaseStream(StreamRequestBody body) {
        body.onResponseSuccess();
    }
}
