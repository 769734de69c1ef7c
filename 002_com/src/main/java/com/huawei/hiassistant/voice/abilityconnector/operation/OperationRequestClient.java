/*
 * Posts one prepared request Bundle to the cloud through HttpReqSender and turns the outcome into
 * a VoicekitCallbackInfo whose Bundle holds operationResponse. Transport failures and
 * non-successful HTTP statuses go through responseListener.onFailed to reportError, which formats
 * an error JSON. A parsed body goes to handleResponse, which delivers it or, for an invalid token,
 * refreshes the token and sends again. Each send creates its own ResponseCallback2, which records
 * whether a body was handled so that a parse completing without one still produces an error
 * report.
 */
package com.huawei.hiassistant.voice.abilityconnector.operation;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hiassistant.platform.base.bean.VoicekitCallbackInfo;
import com.huawei.hiassistant.platform.base.northinterface.postoperation.VoicekitCallback;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.NetworkUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.api.AuthRequest;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpReqSender;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpRequestException;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpResponse;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpRspCallback;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.at.AccessTokenManager;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.sdkimpl.ResponseListener;
import com.huawei.hms.network.httpclient.ResponseBody;
import com.huawei.hms.network.httpclient.Submit;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

/**
 * 构造向云端发送请求的客户端
 */
public class OperationRequestClient {
    private static final String TAG = "OperationRequestClient";

    /**
     * For example, reportError(-10000, "network error") yields
     * {"errorCode":"-10000","errorMsg":"network error"}.
     */
    private static final String ERROR_CONTENT = "{\"errorCode\":\"%s\",\"errorMsg\":\"%s\"}";

    private VoicekitCallback callback;

    private AuthRequest authRequest;

    private Context context;

    private Bundle requestBundle;

    /**
     * onSucceed only logs, because a successful result reaches the caller through onParseData.
     * onFailed turns each failure into an error callback.
     */
    private final ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onSucceed(int status, String event) {
            KitLog.info(TAG, "postRequestListener onSucceed, event=" + event);
        }

        @Override
        public void onFailed(int code, String description, String event) {
            KitLog.error(TAG, "postRequestListener onFailed " + event);
            reportError(code, description);
        }
    };

    public OperationRequestClient(VoicekitCallback callBack, AuthRequest authRequest,
                                  Context context, Bundle requestBundle) {
        this.callback = callBack;
        this.authRequest = authRequest;
        this.context = context;
        this.requestBundle = requestBundle;
    }

    /**
     * 发送请求。
     */
    public void sendRequest() {
        KitLog.info(TAG, "postEventStringRequest");
        // Offline posts are answered at once with -10000 and never reach HttpReqSender.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            KitLog.warn(TAG, "Network unvalidated");
            reportError(-10000, "network error");
            return;
        }
        // A fresh callback is made for each send, so a resend after a token refresh starts with
        // isResultHandled false.
        ResponseCallback2 responseCallBack = new ResponseCallback2(responseListener);
        HttpReqSender httpReqSender = new HttpReqSender();
        httpReqSender.doPostEventStringAsync(responseCallBack, requestBundle);
    }

    private void reportError(int errorCode, String errorMessage) {
        // Locale.ROOT keeps the formatted text independent of the device locale.
        String errorContent = String.format(Locale.ROOT, ERROR_CONTENT, errorCode, errorMessage);
        deliverResult(callback, errorCode, errorContent);
    }

    private void deliverResult(VoicekitCallback callBack, int errorCode, String recognizeResult) {
        Bundle response = new Bundle();
        response.putString("operationResponse", recognizeResult);
        VoicekitCallbackInfo callBackInfo = new VoicekitCallbackInfo(errorCode, response);
        // A null callback drops the result silently.
        Optional.ofNullable(callBack)
                .ifPresent(callback -> invokeCallback(callBackInfo, callback));
    }

    private static void invokeCallback(VoicekitCallbackInfo callBackInfo, VoicekitCallback callBack) {
        callBack.onCallback(callBackInfo);
    }

    private void handleResponse(Map headers, JSONObject responseBody, String event) {
        KitLog.debug(TAG, String.format(Locale.ROOT, "parseBoundary event %s, parseBoundary %s", event, responseBody));
        // Defaults to 802000 when errorCode is absent or not an integer. optString returns an
        // empty string for a missing key, and that fails to parse.
        int errorCode = 802000;
        try {
            errorCode = Integer.parseInt(responseBody.optString("errorCode"));
        } catch (NumberFormatException e) {
            KitLog.warn(TAG, "error code parseInt exception");
        }
        // invalid access token: refresh it and resend the request
        if (errorCode == 40002) {
            KitLog.error(TAG, "parseBoundary ERROR_TOKEN_INVALID");
            // When the refresh succeeds, the request is sent again and this response is dropped.
            // When it fails, the 40002 body is delivered as is.
            if (AccessTokenManager.getInstance().updateAccessToken(authRequest, true)) {
                sendRequest();
                return;
            }
        }
        // The whole response JSON, not only its errorCode, becomes operationResponse.
        deliverResult(callback, errorCode, responseBody.toString());
    }

    private class ResponseCallback2 extends HttpRspCallback {
        ResponseListener listener;

        /**
         * Set once a body has been passed to handleResponse, so onParseCompleted does not send a
         * second, error report.
         */
        private volatile boolean isResultHandled;

        ResponseCallback2(ResponseListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(HttpResponse response, int code, String event, Bundle request) {
            // A null response is ignored without telling the listener.
            if (response == null) {
                return;
            }
            // The base implementation runs first; the listener call below only decides success or
            // failure from the HTTP status.
            super.onResponse(response, code, event, request);

            if (listener != null) {
                if (response.get().isSuccessful()) {
                    listener.onSucceed(response.get().getCode(), event);
                } else {
                    // A non-successful status is reported as 802001 with the status in the text,
                    // for example "server response error code:500".
                    listener.onFailed(802001, "server response error code:"
                            + response.get().getCode(), event);
                }
            }
        }

        @Override
        public void onError(Submit<ResponseBody> submit, Exception e, int code, String event, Bundle request) {
            if (listener == null) {
                return;
            }
            // Matches only the exact SSLException class; subclasses fall through to the checks
            // below.
            if (e != null && e.getClass().equals(SSLException.class)) {
                listener.onFailed(801009, "network not available", event);
                return;
            }
            // An HttpRequestException carries its own code and description; any other exception,
            // or a null one, becomes 802000.
            if (e instanceof HttpRequestException) {
                HttpRequestException httpRequestException = (HttpRequestException) e;
                listener.onFailed(httpRequestException.getCode(), httpRequestException.getDescription(), event);
            } else {
                listener.onFailed(802000, "response error", event);
            }
        }

        @Override
        public void onParseData(Map headers, JSONObject responseBody, String event, Bundle requestInfo) {
            KitLog.debug(TAG, "cmd onResponseBody");
            // A null body leaves isResultHandled false, so a later onParseCompleted reports
            // 801999.
            if (responseBody == null) {
                KitLog.error(TAG, "responseBody is null");
                return;
            }
            KitLog.debug(TAG, "onResponseBody {}", responseBody.toString());

            // Set before handleResponse, so a resend started there cannot make this callback's
            // completion report an error as well.
            isResultHandled = true;
            handleResponse(headers, responseBody, event);
        }

        @Override
        public void onParseCompleted(String event, Bundle request) {
            KitLog.warn(TAG, "cmd onClose");
            // Reports 801999 when parsing completes without a response body having been handled.
            if (isResultHandled) {
                return;
            }
            reportError(801999, "other error");
        }

        @Override
        public void onParseFailed(HttpResponse response, String event, Bundle request) {
            KitLog.warn(TAG, "onParseFailed");
            // With no response, nothing is reported here.
            if (response == null) {
                KitLog.error(TAG, "response is null");
                return;
            }
            reportError(801999, "onParseFailed");
        }
    }
}
