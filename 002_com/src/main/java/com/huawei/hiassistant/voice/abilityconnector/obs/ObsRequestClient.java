/*
 * Uploads one local file to a URL through ObsFileUploader and turns the outcome into a
 * VoicekitCallbackInfo whose bundle holds a JSON string under "operationResponse". putFileRequest
 * stores the caller's callback in a field. Both the failure path (onFailure, responseListener,
 * reportError) and the response path (parseResponse) read that field later, so each new call
 * replaces the callback that a pending upload will use. Status 0 means success; every other path
 * uses a fixed error code set here. release cancels the uploader's upload.
 */
package com.huawei.hiassistant.voice.abilityconnector.obs;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hiassistant.platform.base.bean.VoicekitCallbackInfo;
import com.huawei.hiassistant.platform.base.northinterface.postoperation.VoicekitCallback;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.NetworkUtil;
import com.huawei.hiassistant.voice.abilityconnector.obs.http.ObsFileUploader;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.sdkimpl.ResponseListener;
import com.huawei.hms.network.httpclient.Callback;
import com.huawei.hms.network.httpclient.Response;
import com.huawei.hms.network.httpclient.Submit;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.net.ssl.SSLException;

public class ObsRequestClient {
    private static final String TAG = "ObsRequestClient";

    private ObsFileUploader uploader = new ObsFileUploader();

    private VoicekitCallback resultCallback;

    /**
     * Only onFailed reaches the caller. Success is reported from parseResponse, and onSucceed just
     * logs.
     */
    private final ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onSucceed(int reqId, String event) {
            KitLog.info(TAG, "postRequestListener onSucceed, event=" + event);
        }

        @Override
        public void onFailed(int errorCode, String errorMsg, String event) {
            KitLog.error(TAG, "postRequestListener onFailed " + event);
            reportError(errorCode, errorMsg);
        }
    };

    /**
     * put file to OBS server
     *
     * @param context  context
     * @param bundle   request bundle
     * @param headers  header
     * @param callback callback
     */
    public void putFileRequest(Context context, Bundle bundle, Map<String, String> headers, VoicekitCallback callback) {
        KitLog.info(TAG, "putFileRequest");
        // The callback is stored before the network check so that the network error below can
        // still be delivered.
        resultCallback = callback;
        if (!NetworkUtil.isNetworkAvailable(context)) {
            KitLog.info(TAG, "Network unvalidated");
            // The same code serves as both the callback status and errorCode inside the JSON.
            reportError(-10000, "network error");
            return;
        }

        String url = BaseUtils.getStringFromBundle(bundle, "url");
        String filePath = BaseUtils.getStringFromBundle(bundle, "filePath");
        File file = new File(filePath);
        // A missing file or a directory ends the request after a log entry, with no callback.
        if (!file.exists() || !file.isFile()) {
            KitLog.error(TAG, "file error, is exists:" + file.exists() + ", is file:" + file.isFile());
            return;
        }
        uploader.uploadFile(context, url, headers, file, createResponseCallback(responseListener));
    }

    private void reportError(int errorCode, String errorMsg) {
        // For example, reportError(-10000, "network error") produces
        // {"errorCode":"-10000","errorMsg":"network error"}, with the code quoted as a string.
        String callbackData = String.format(Locale.ROOT, "{\"errorCode\":\"%s\",\"errorMsg\":\"%s\"}", errorCode, errorMsg);
        sendCallback(resultCallback, errorCode, callbackData);
    }

    private void sendCallback(VoicekitCallback callback, int status, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("operationResponse", msg);
        VoicekitCallbackInfo callbackInfo = new VoicekitCallbackInfo(status, bundle);
        // If the callback is null, the info is built but not dispatched.
        Optional.ofNullable(callback).ifPresent(userCallback -> dispatchCallback(callbackInfo, userCallback));
    }

    private static void dispatchCallback(VoicekitCallbackInfo callbackInfo, VoicekitCallback callback) {
        // The callback is called directly on the thread that produced the result, with no thread
        // switch.
        callback.onCallback(callbackInfo);
    }

    private Callback createResponseCallback(ResponseListener listener) {
        return new Callback() {
            @Override
            public void onFailure(Submit submit, Throwable e) {
                KitLog.info(TAG,"Response onFailure");
                // With a null listener the failure is only logged and never reaches the caller.
                if (listener == null) {
                    return;
                }
                // The class must match SSLException exactly, so subclasses such as
                // SSLHandshakeException fall into the generic 802000 branch.
                if (e != null && e.getClass().equals(SSLException.class)) {
                    listener.onFailed(801009, e.getMessage(), "uploadData2Obs");
                } else {
                    if (e != null) {
                        KitLog.debug(TAG, "exception:{}", e.getMessage());
                    }
                    listener.onFailed(802000, "response error", "uploadData2Obs");
                }
            }

            @Override
            public void onResponse(Submit submit, Response response) throws IOException {
                parseResponse(response);
            }
        };
    }

    private void parseResponse(Response response) throws IOException {
        int errorCode;
        String errorMsg;
        // On success the status is 0, and the message is the body's toString() or "success" when
        // there is no body.
        if (response.isSuccessful()) {
            errorCode = 0;
            if (response.getBody() == null) {
                errorMsg = "success";
            } else {
                errorMsg = response.getBody().toString();
                KitLog.debug(TAG, "parseSuccessResponse:{}", errorMsg);
            }
        } else {
            // An unsuccessful response uses 802001. With no body the message includes the HTTP
            // code, for example "server response error code:404".
            errorCode = 802001;
            if (response.getBody() == null) {
                errorMsg = "server response error code:" + response.getCode();
            } else {
                errorMsg = response.getBody().toString();
                KitLog.debug(TAG, "parseErrorMsg:{}", errorMsg);
            }
        }
        // The response is closed after the message has been built and before the callback runs.
        response.close();

        String callbackData = String.format(Locale.ROOT, "{\"errorCode\":\"%s\",\"errorMsg\":\"%s\"}", errorCode, errorMsg);
        sendCallback(resultCallback, errorCode, callbackData);
    }

    /**
     * release resource if needed
     */
    public void release() {
        // Cancels the uploader's upload.
        if (uploader != null) {
            uploader.cancelUpload();
        }
    }
}
