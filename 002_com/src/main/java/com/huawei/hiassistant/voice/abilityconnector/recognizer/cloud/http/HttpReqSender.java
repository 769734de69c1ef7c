/*
 * Builds chains of request tasks for each kind of cloud recognizer call and hands them to the
 * shared HttpReqManager singleton under a tag. Each public method puts its steps into a
 * RequestTaskBuilder in the order they must run, such as fetching an access token before the GET
 * or POST that needs it. The HTTP methods go through execute, while the websocket methods use
 * executeSerial. The tag chosen for each request is the same value that cancelRequest later passes
 * to cancelTag.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask.AbsRequestTask;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask.AccessTokenRequestTask;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask.GetRequestTask;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask.PostMultipartTask;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask.PostStringTask;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask.PrepareRequestTask;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask.RegisterTask;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask.RequestTaskBuilder;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask.WssAudioDataTask;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask.WssConnectTask;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask.WssEventTask;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.websocket.WssRspCallBack;

import java.util.Optional;

public class HttpReqSender {
    private static final String TAG = "HttpReqSender";

    /**
     * Held per instance but points at the HttpReqManager singleton, so every sender queues work
     * into the same manager.
     */
    private HttpReqManager httpReqManager = HttpReqManager.getInstance();

    /**
     * Access token first, then the GET, run under the fixed "downchannel" tag.
     */
    public void doGetCmdAsync(HttpRspCallback callback, Bundle bundle) {
        AbsRequestTask requestTask = new RequestTaskBuilder()
                .addTask(new AccessTokenRequestTask())
                .addTask(new GetRequestTask())
                .build();

        httpReqManager.execute(requestTask, callback, bundle, "downchannel");
    }

    public void doGetPreparedAsync(HttpRspCallback callback, Bundle bundle) {
        // The static doPrepare call runs before the task chain is built. The chain then holds only
        // a PrepareRequestTask and runs under the "prepare" tag.
        PrepareRequestTask.doPrepare();
        AbsRequestTask requestTask = new RequestTaskBuilder().addTask(new PrepareRequestTask()).build();
        httpReqManager.execute(requestTask, callback, bundle, "prepare");
    }

    public void doPostEventMultipartAsync(StreamRequestBodyProvider streamBodyProvider,
                                          HttpRspCallback callback, Bundle bundle) {
        // Order is prepare, then access token, then the multipart upload. This shares the
        // "startSolleDor" tag with doWssAudioAsync, so one cancel stops both.
        AbsRequestTask requestTask = new RequestTaskBuilder()
                .addTask(new PrepareRequestTask())
                .addTask(new AccessTokenRequestTask())
                .addTask(new PostMultipartTask(streamBodyProvider))
                .build();

        httpReqManager.execute(requestTask, callback, bundle, "startSolleDor");
    }

    public void doPostEventStringAsync(HttpRspCallback callback, Bundle bundle) {
        AbsRequestTask requestTask = new RequestTaskBuilder()
                .addTask(new AccessTokenRequestTask())
                .addTask(new PostStringTask())
                .build();

        // An explicit "requestTag" in the bundle wins. When it is missing or empty, the tag is
        // derived from "requestEvent" through HttpConfig.getEventsTag. Example: requestTag "a"
        // gives tag "a"; with no requestTag and requestEvent "x", the tag is getEventsTag("x").
        String requestTag = SecureIntentUtil.getSecureBundleString(bundle, "requestTag", "");

        if (TextUtils.isEmpty(requestTag)) {
            requestTag = HttpConfig.getEventsTag(SecureIntentUtil.getSecureBundleString(bundle, "requestEvent", ""));
        }

        httpReqManager.execute(requestTask, callback, bundle, requestTag);
    }

    public void doPostWakeupWordsEventMultipartAsync(StreamRequestBodyProvider streamBodyProvider,
                                                     HttpRspCallback callback, Bundle bundle) {
        // Same prepare, token and multipart chain as doPostEventMultipartAsync, but under the
        // "wakeupWords" tag, so the two uploads are cancelled by different tags.
        AbsRequestTask requestTask = new RequestTaskBuilder()
                .addTask(new PrepareRequestTask())
                .addTask(new AccessTokenRequestTask())
                .addTask(new PostMultipartTask(streamBodyProvider))
                .build();

        httpReqManager.execute(requestTask, callback, bundle, "wakeupWords");
    }

    public void doRegAsync(HttpRspCallback callback, Bundle bundle) {
        AbsRequestTask requestTask = new RequestTaskBuilder().addTask(new RegisterTask()).build();

        // The tag comes from HttpConfig.getLoginTag applied to the bundle's "requestEvent", which
        // defaults to an empty string when absent.
        httpReqManager.execute(requestTask, callback, bundle,
                HttpConfig.getLoginTag(SecureIntentUtil.getSecureBundleString(bundle, "requestEvent", "")));
    }

    public void doWssAudioAsync(StreamRequestBodyProvider streamBodyProvider,
                                HttpRspCallback callback, Bundle bundle) {
        AbsRequestTask requestTask = new RequestTaskBuilder().addTask(new WssAudioDataTask(streamBodyProvider)).build();
        // Uses executeSerial rather than execute, and shares the "startSolleDor" tag with the
        // multipart event upload.
        httpReqManager.executeSerial(requestTask, callback, bundle, "startSolleDor");
    }

    public void doWssConnectEventAsync(WssRspCallBack callback, Bundle bundle, boolean isShortWss) {
        // The events tag is computed once and used both inside WssConnectTask and as the request
        // tag.
        String eventsTag = HttpConfig.getEventsTag(SecureIntentUtil.getSecureBundleString(bundle, "requestEvent", ""));
        // Chain order is access token, then websocket connect, then the event send.
        AbsRequestTask requestTask = new RequestTaskBuilder().addTask(new AccessTokenRequestTask())
                .addTask(new WssConnectTask(eventsTag, callback, isShortWss)).addTask(new WssEventTask()).build();
        // A null WssRspCallBack yields a null HttpRspCallback here instead of a
        // NullPointerException.
        HttpRspCallback httpRspCallback =
                Optional.ofNullable(callback).map(WssRspCallBack::getHttpRspCallback).orElse(null);
        httpReqManager.executeSerial(requestTask, httpRspCallback, bundle, eventsTag);
    }

    public void doWssEventAsync(HttpRspCallback callback, Bundle bundle) {
        AbsRequestTask requestTask = new RequestTaskBuilder().addTask(new WssEventTask()).build();
        // Runs only the event task, with no token or connect step. The tag is derived from
        // "requestEvent" the same way as in doWssConnectEventAsync.
        httpReqManager.executeSerial(requestTask, callback, bundle,
                HttpConfig.getEventsTag(SecureIntentUtil.getSecureBundleString(bundle, "requestEvent", "")));
    }

    /**
     * Generic so that any tag type can be passed; it is forwarded unchanged to
     * HttpReqManager.cancelTag.
     */
    public <T> void cancelRequest(T tag) {
        httpReqManager.cancelTag(tag);
    }
}
