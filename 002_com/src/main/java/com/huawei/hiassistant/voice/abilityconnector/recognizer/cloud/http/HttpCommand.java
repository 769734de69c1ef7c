/*
 * Runs one RequestCall's submit synchronously on the calling thread (an HttpManager pool thread)
 * and reports the outcome back through HttpManager. A volatile cancel flag is checked before the
 * request starts and again once a response arrives. A cancelled command is silently dropped at
 * either point. cancel2 also cancels the underlying Submit, so a blocked execute can end early.
 * The tag is kept only so HttpManager.cancelTag can match this command.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http;

import android.os.SystemClock;

import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.callback.HiVoiceCallback;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.RequestCall;
import com.huawei.hms.network.httpclient.Response;
import com.huawei.hms.network.httpclient.ResponseBody;
import com.huawei.hms.network.httpclient.Submit;

import java.io.IOException;

public class HttpCommand implements Runnable {

    private HttpManager httpManager;


    private HiVoiceCallback callback;

    private RequestCall call;

    /**
     * Written by cancel2 on a cancelling thread and read by run on a pool thread, hence volatile.
     */
    private volatile boolean canceled;

    private Object tag;

    /**
     * HttpCommand
     * @param httpManager httpManager
     * @param call call
     * @param callback callback
     * @param tag tag
     */
    public HttpCommand(HttpManager httpManager, RequestCall call, HiVoiceCallback callback, Object tag) {
        this.httpManager = httpManager;
        this.call = call;
        this.callback = callback;
        canceled = false;
        this.tag = tag;
    }

    /**
     * Idempotent: only the first call sets the flag and cancels the Submit. A null call or null
     * Submit just marks the command cancelled, so run returns at its first check.
     */
    public void cancel2() {
        if (canceled) {
            return;
        }
        canceled = true;
        if (call != null && call.getSubmit() != null) {
            call.getSubmit().cancel();
        }
    }

    @Override
    public void run() {
        if (canceled) {
            KitLog.debug("HttpCommand", "catch cancel when run start: call isCanceled");
            return;
        }
        // id and event are read once here and passed unchanged to every notification below.
        int id = call.getOkHttpRequest().getId();
        String event = call.getOkHttpRequest().getEvent();
        KitLog.debug("HttpCommand", "call execute " + event);

        Submit<ResponseBody> submit = call.getSubmit();
        try {
            if (submit.request() != null) {
                KitLog.debug("HttpCommand", event + " request url = " + submit.request().getUrl());
            }
        } catch (IOException e) {
            KitLog.error("HttpCommand", "IOException");
        }
        long startTime = SystemClock.elapsedRealtime();
        // execute blocks this pool thread. The try-with-resources closes the response after both
        // notifyResponse and parseNetworkResponse have returned.
        try (Response<ResponseBody> response = submit.execute()) {
            if (canceled) {
                KitLog.warn("HttpCommand", "catch cancel when get response: call isCanceled -> " + event);
            } else {
                KitLog.debug("HttpCommand", event + " response url = " + response.getUrl());
                KitLog.debug("HttpCommand", event + " response code = " + response.getCode());
                KitLog.info("HttpCommand", "call execute onResponse " + event + "  time -> "
                    + (SystemClock.elapsedRealtime() - startTime));
                httpManager.notifyResponse(response, callback, id, event);
                // Unlike onResponse, which notifyResponse posts to the main thread, this parse
                // runs right here on the worker thread.
                callback.parseNetworkResponse(response, id, event);
            }
        } catch (IOException e) {
            // A cancelled Submit surfaces as an IOException, so it is logged and swallowed here
            // instead of being reported as a failure.
            if (submit.isCanceled() || canceled) {
                KitLog.warn("HttpCommand", "catch Exception: call isCanceled " + event);
                return;
            }
            KitLog.error("HttpCommand", "IOException" + "->execute onFailure " + event);
            httpManager.notifyFailure(submit, e, callback, id, event);
        } catch (IllegalArgumentException e) {
            KitLog.error("HttpCommand", "IllegalArgumentException" + ": " + event);
            httpManager.notifyFailure(submit, e, callback, id, event);
        } catch (IndexOutOfBoundsException e) {
            KitLog.error("HttpCommand", "IndexOutOfBoundsException" + " -> execute onFailure " + event);
            httpManager.notifyFailure(submit, e, callback, id, event);
        }
    }

    public Object getTag() {
        return tag;
    }
}
