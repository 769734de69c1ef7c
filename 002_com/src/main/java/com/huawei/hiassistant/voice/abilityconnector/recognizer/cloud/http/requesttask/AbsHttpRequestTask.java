/*
 * Runs a single HTTP call synchronously for tasks in the request chain and routes its outcome to
 * HttpReqManager. doHttpRequest stores the RequestCall so cancel can abort its Submit. It then
 * starts network metering, executes the call on the current thread, and dispatches either the
 * wrapped response or the error to the given HttpRspCallback. The isCancel flag is checked before
 * the call starts, after the response arrives, and on an IOException, so a cancelled task
 * dispatches nothing from those points. getMessageId supplies the message id that subclasses put
 * in request headers.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpReqManager;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpResponse;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpRspCallback;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.HttpResponseCallback;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.NetworkMeterManager;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.RequestCall;
import com.huawei.hms.network.httpclient.Response;
import com.huawei.hms.network.httpclient.Submit;

import java.io.IOException;

public abstract class AbsHttpRequestTask extends AbsRequestTask {
    private static final String TAG = "RequestTask_AbsHttp";

    /**
     * Created on the first response and reused for later calls on this task; its response and call
     * are replaced each time.
     */
    private HttpResponse httpResponse;

    /**
     * The call currently or last run, kept so cancel can reach its Submit.
     */
    private RequestCall baseRequestCall;

    /**
     * Logs network quality and signal strength before each request. An empty event and the
     * SystemNetworkCheck and PrepareHttpsConnect events get only the first log line.
     */
    private void printNetworkInfo(String requestEvent) {
        KitLog.info(TAG, "call execute " + requestEvent);
        if (TextUtils.isEmpty(requestEvent)) {
            return;
        }
        if (requestEvent.equals("SystemNetworkCheck")
            || requestEvent.equals("PrepareHttpsConnect")) {
            return;
        }
        KitLog.info(TAG, "netd " + ModuleInstanceFactory.Commander.networkCheckProvider().getNetworkQoeInfo()
                + " rsrp = " + ModuleInstanceFactory.Commander.networkCheckProvider().getRsrp());
    }

    @Override
    public void cancel() {
        // Setting the flag before cancelling the Submit means a doHttpRequest already blocked in
        // execute sees it and drops the resulting failure.
        super.cancel();
        if (baseRequestCall != null && baseRequestCall.getSubmit() != null) {
            baseRequestCall.getSubmit().cancel();
        }
    }

    protected void doHttpRequest(RequestCall requestCall, HttpReqManager httpManager, HttpRspCallback finalHttpRspCallback,
                                 Bundle requestBundle, HttpResponseCallback httpResponseCallback) {
        if (isCancel) {
            KitLog.debug(TAG, "catch cancel when run start: call isCanceled");
            return;
        }
        baseRequestCall = requestCall;
        int sessionId = requestCall.getOkHttpRequest().getId();
        String requestEvent = requestCall.getOkHttpRequest().getEvent();
        Submit submit = requestCall.getSubmit();
        // Tracking starts before the try and is stopped in the finally, which covers every exit
        // from execute, including the cancel returns.
        NetworkMeterManager.getInstance().startTracking(submit);
        printNetworkInfo(requestEvent);
        try {
            if (submit.request() != null) {
                KitLog.debug(TAG, requestEvent + " request url = " + submit.request().getUrl());
            }
        } catch (IOException e) {
            KitLog.error(TAG, "IOException: " + requestEvent);
        }
        long requestStart = SystemClock.elapsedRealtime();
        // The Response is closed when this block exits, which is after dispatchResponse returns.
        try (Response response = submit.execute()) {
            if (httpResponse == null) {
                httpResponse = new HttpResponse();
            }
            httpResponse.setResponseBodyResponse(response);
            httpResponse.setRequestCall(requestCall);
            // A response that arrives after cancel is stored in httpResponse but not dispatched.
            if (isCancel) {
                KitLog.warn(TAG, "catch cancel when get response: call isCanceled -> " + requestEvent);
                return;
            }
            KitLog.debug(TAG, requestEvent + " response url = " + response.getUrl());
            KitLog.debug(TAG, requestEvent + " response code = " + response.getCode());
            KitLog.info(TAG, "call execute onResponse " + requestEvent + "  time -> " + (SystemClock.elapsedRealtime() - requestStart));
            if (httpResponseCallback != null) {
                httpResponseCallback.getResponse();
            }
            httpManager.dispatchResponse(httpResponse, finalHttpRspCallback, sessionId, requestEvent, requestBundle);
        } catch (IOException e) {
            // A failure caused by cancelling the Submit, or one that arrives after cancel, is
            // dropped instead of being reported.
            if (submit.isCanceled() || isCancel) {
                KitLog.warn(TAG, "catch Exception: call isCanceled " + requestEvent);
                return;
            }
            KitLog.error(TAG, "IOException->execute onFailure " + requestEvent);
            httpManager.dispatchError(submit, e, finalHttpRspCallback, sessionId, requestBundle);
        } catch (IllegalArgumentException e) {
            KitLog.error(TAG, "IllegalArgumentException: " + requestEvent);
            httpManager.dispatchError(submit, e, finalHttpRspCallback, sessionId, requestBundle);
        } catch (IndexOutOfBoundsException e) {
            KitLog.error(TAG, "IndexOutOfBoundsException -> execute onFailure " + requestEvent);
            httpManager.dispatchError(submit, e, finalHttpRspCallback, sessionId, requestBundle);
        } finally {
            NetworkMeterManager.getInstance().stopTracking(submit);
        }
    }

    /**
     * Prefers the bundle's messageId. A missing or empty value falls back to the BusinessFlowId
     * message id.
     */
    protected String getMessageId(Bundle requestBundle) {
        String messageId = SecureIntentUtil.getSecureBundleString(requestBundle, "messageId", "");
        if (TextUtils.isEmpty(messageId)) {
            messageId = BusinessFlowId.getInstance().getMessageId();
        }
        return messageId;
    }
}
