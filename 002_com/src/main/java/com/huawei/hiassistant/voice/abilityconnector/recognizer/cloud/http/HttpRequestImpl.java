/*
 * Sends recognizer HTTP calls directly through an HttpManager created per instance, with
 * HttpConfig supplying event URLs and headers. Each do method follows the same path. It takes the
 * current message id from BusinessFlowId, builds any form parts and returns early if the config or
 * manager is missing. It then checks the extras bundle, builds a RequestCall with URL, headers,
 * tag and event, sets a 5000 ms connect timeout and passes the call with its callback to the
 * manager. An IllegalArgumentException raised while checking or building reaches the callback's
 * onError with a null call and status 0.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.callback.HiVoiceCallback;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.RequestCall;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.StreamRequestBody;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.utils.RequestBundleUtil;
import com.huawei.hms.network.base.common.RequestBodyProviders;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequestImpl implements HttpRequestInterface {
    private static final String TAG = "HttpRequestImpl";

    private HttpConfig httpConfig;
    private HttpManager httpManager;

    /**
     * The context argument is not kept; only the config is stored, and a fresh HttpManager is
     * created.
     */
    public HttpRequestImpl(Context context, HttpConfig httpConfig) {
        this.httpConfig = httpConfig;
        this.httpManager = new HttpManager();
    }

    @Override
    public void cancelRequest(Context context, Object tag) {
        // The constructor always sets the manager, but the check keeps a missing manager a logged
        // no-op rather than a crash.
        if (httpManager == null) {
            KitLog.warn(TAG, "cancelRequest ignore");
            return;
        }
        httpManager.cancelTag(tag);
    }

    @Override
    public void doGetCmdAsync(Context context, String event, HiVoiceCallback callback, Bundle extras) {
        // The message id doubles as the request id passed into the header builder.
        String requestId = BusinessFlowId.getInstance().getMessageId();
        KitLog.debug(TAG, "doGetCmdAsync {}", requestId);
        try {
            if (httpConfig == null || httpManager == null) {
                KitLog.error(TAG, "doGetCmdAsync ignore");
                return;
            }
            // Runs inside the try, so an IllegalArgumentException from checking the bundle or
            // building the call is routed to callback.onError instead of escaping.
            RequestBundleUtil.checkBundle(extras);
            RequestCall call = httpManager.newGetBuilder()
                    .url(httpConfig.getEventsUrl(event))
                    .headers(httpConfig.getRequestHeaders(event, requestId, extras))
                    .tag("downchannel")
                    .event(event)
                    .build();

            call.setConnectTimeout(5000).execute();

            httpManager.execute(call, callback);
        } catch (IllegalArgumentException e) {
            KitLog.error(TAG, "IllegalArgumentException when doGetCmdAsync HttpManager");
            callback.onError(null, e, 0, event);
        }
    }

    @Override
    public void doPostEventMultipartAsync(Context context, String event, String metadata,
                                          StreamRequestBody audioBody, HiVoiceCallback callback, Bundle extras) {
        String requestId = BusinessFlowId.getInstance().getMessageId();
        KitLog.info(TAG, "doPostEventMultipartAsync " + KitLog.getSecurityString(requestId));
        KitLog.debug(TAG, "doPostEventMultipartAsync {}", metadata);
        // LinkedHashMap keeps insertion order, so the metadata part is added to the form before
        // the audio part.
        Map requestBodyMap = new LinkedHashMap<>();
        // Metadata is sent as a JSON body built with the network kit's RequestBodyProviders.
        requestBodyMap.put("metadata", RequestBodyProviders.create(HttpConfig.MediaTypes.JSON, metadata));

        requestBodyMap.put("audio", audioBody);

        try {
            if (httpConfig == null || httpManager == null) {
                KitLog.error(TAG, "doPostEventMultipartAsync ignore");
                return;
            }

            RequestBundleUtil.checkBundle(extras);
            // Multipart mode is turned on only for the "speechRecognize" event; other events post
            // the same parts without it. The "startSolleDor" tag matches the one HttpReqSender
            // uses for audio uploads.
            RequestCall call = httpManager.newPostBuilder()
                    .url(httpConfig.getEventsUrl(event))
                    .headers(httpConfig.getRequestHeaders(event, requestId, extras))
                    .addFormParts(requestBodyMap)
                    .setMultipart("speechRecognize".equals(event))
                    .tag("startSolleDor")
                    .event(event)
                    .build();

            call.setConnectTimeout(5000).execute();

            httpManager.execute(call, callback);
        } catch (IllegalArgumentException e) {
            KitLog.error(TAG, "IllegalArgumentException when doPostEventMultipartAsync ");
            callback.onError(null, e, 0, event);
        }
    }

    @Override
    public void doPostEventStringAsync(Context context, String event, String metadata, HiVoiceCallback callback,
                                       Bundle extras) {
        // Unlike the other methods here, this one returns silently when context or callback is
        // null, so no error is reported to anyone.
        if (context == null || callback == null) {
            return;
        }

        String requestId = BusinessFlowId.getInstance().getMessageId();
        KitLog.info(TAG, "doPostEventStringAsync " + KitLog.getSecurityString(requestId));
        KitLog.debug(TAG, "doPostEventStringAsync {}", metadata);
        Map requestBodyMap = new LinkedHashMap<>();
        requestBodyMap.put("metadata", RequestBodyProviders.create(HttpConfig.MediaTypes.JSON, metadata));

        try {
            if (httpConfig == null || httpManager == null) {
                KitLog.error(TAG, "doPostEventStringAsync ignore");
                return;
            }

            RequestBundleUtil.checkBundle(extras);
            // The tag is derived from the event through HttpConfig.getEventsTag, the same
            // derivation HttpReqSender uses for string events without an explicit tag.
            RequestCall call = httpManager.newPostBuilder()
                    .url(httpConfig.getEventsUrl(event))
                    .headers(httpConfig.getRequestHeaders(event, requestId, extras))
                    .addFormParts(requestBodyMap)
                    .tag(HttpConfig.getEventsTag(event))
                    .event(event)
                    .build();

            call.setConnectTimeout(5000).execute();

            httpManager.execute(call, callback);
        } catch (IllegalArgumentException e) {
            KitLog.error(TAG, "IllegalArgumentException when doPostEventStringAsync HttpManager post");
            callback.onError(null, e, 0, event);
        }
    }

    @Override
    public void doRegAsync(Context context, String event, String metadata, HiVoiceCallback callback, Bundle extras) {
        String requestId = BusinessFlowId.getInstance().getMessageId();
        KitLog.info(TAG, "doRegAsync " + KitLog.getSecurityString(requestId));
        KitLog.debug(TAG, "doRegAsync {}", metadata);
        // Capacity 1 because the registration body holds a single "json" part.
        Map requestBodyMap = new LinkedHashMap<>(1);
        requestBodyMap.put("json", RequestBodyProviders.create(HttpConfig.MediaTypes.JSON, metadata));

        try {
            if (httpConfig == null || httpManager == null) {
                KitLog.error(TAG, "doRegAsync ignore");
                return;
            }
            RequestBundleUtil.checkBundle(extras);
            // Tagged with HttpConfig.getLoginTag(event), matching the tag HttpReqSender.doRegAsync
            // uses for registration.
            RequestCall call = httpManager.newPostBuilder()
                    .url(httpConfig.getEventsUrl(event))
                    .headers(httpConfig.getRequestHeaders(event, requestId, extras))
                    .addFormParts(requestBodyMap)
                    .tag(HttpConfig.getLoginTag(event))
                    .event(event)
                    .build();

            call.setConnectTimeout(5000).execute();

            httpManager.execute(call, callback);
        } catch (IllegalArgumentException e) {
            KitLog.error(TAG, "IllegalArgumentException when doRegAsync HttpManager post");
            callback.onError(null, e, 0, event);
        }
    }
}
