/*
 * Base for a chain of NSS requests run one after another. start checks for a network, then the
 * subclass's startPost builds its request and calls sendPost, which queues a POST whose listener
 * hands the body text to the shared callback. The callback passes that text to parse; a true
 * result with a next executor set starts that executor, so parse must call setNextExecutor before
 * returning true. No network, a failed request, a false parse and a missing next link each end
 * with NssManager.release.
 */
package com.huawei.hicar.client.control.nss;

import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.client.control.nss.NssManager;
import com.huawei.draleria.base.entity.NetworkRequestInfo;

import app.util3.DraleRiaLog;

import proxy.CommonFeatureProxy;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;
import com.huawei.hicar.config.cloud.network.NetworkListener;

public abstract class NssAbstractExecutor {
    private static final String TAG = ":NssAbstractExecutor ";
    /**
     * Set through setNextExecutor, in the shown subclasses from inside parse; the success callback
     * starts it, and null ends the chain.
     */
    protected NssAbstractExecutor nextNssExecutor;
    /**
     * Shared by every request this executor sends; it is the route from a network response back to
     * parse and the chain.
     */
    private NssCallBack mNssCallBack = new NssCallBack() {
        @Override
        public void onFailure(String errorMessage) {
            DraleRiaLog.warn(NssAbstractExecutor.TAG, errorMessage);
            NssManager.release();
        }

        @Override
        public void onSuccess(String result) {
            // parse runs first so it can set nextNssExecutor before the check below; a false
            // result stops the chain.
            if (!NssAbstractExecutor.this.parse(result)) {
                DraleRiaLog.debug(NssAbstractExecutor.TAG, "not pop nss");
                NssManager.release();
            } else if (NssAbstractExecutor.this.nextNssExecutor != null) {
                NssAbstractExecutor.this.nextNssExecutor.start();
            } else {
                NssManager.release();
            }
        }
    };

    public abstract void startPost();

    /**
     * Default returns false, so a subclass that does not override parse always ends the chain
     * after its response.
     */
    public boolean parse(String result) {
        return false;
    }

    /**
     * Entry point of each link; without a network the chain is released here instead of queuing a
     * request.
     */
    public void start() {
        if (!CommonFeatureProxy.getInstance().isNetworkAvailable(CarApplication.getAppContext())) {
            DraleRiaLog.warn(TAG, "start no network");
            NssManager.release();
            return;
        }
        startPost();
    }

    public void setNextExecutor(NssAbstractExecutor nextNssExecutor) {
        this.nextNssExecutor = nextNssExecutor;
    }

    /**
     * Queues a POST built from base URL, path, headers and JSON body; the outcome comes back
     * through the listener, not a return value.
     */
    public void sendPost(String serverUrl, String pathUrl, Map<String, String> headers, String requestBodyJson) {
        DraleRiaLog.debug(TAG, "sendPost");
        // An empty server or path returns before anything is queued, so neither callback path nor
        // release runs.
        if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(pathUrl)) {
            DraleRiaLog.warn(TAG, "serverUrl|pathUrl is null");
            return;
        }
        NetworkListener listener = new NetworkListener() {
            @Override
            public void onFail(String reason) {
                DraleRiaLog.warn(NssAbstractExecutor.TAG, "onFail:" + reason);
                if (NssAbstractExecutor.this.mNssCallBack == null) {
                    DraleRiaLog.warn(NssAbstractExecutor.TAG, "mNssCallBack is null");
                    return;
                }
                NssAbstractExecutor.this.mNssCallBack.onFailure(reason);
            }

            @Override
            public void onResponse(ResponseBody responseBody) {
                DraleRiaLog.debug(NssAbstractExecutor.TAG, "onResponse");
                // A null body or missing callback is only logged; the chain is not released on
                // this path.
                if (responseBody == null) {
                    DraleRiaLog.warn(NssAbstractExecutor.TAG, "responseBody is null");
                } else if (NssAbstractExecutor.this.mNssCallBack == null) {
                    DraleRiaLog.warn(NssAbstractExecutor.TAG, "mNssCallBack is null");
                } else {
                    String responseStr = "";
                    // The body is read once into a string; a read error is reported as a failure,
                    // which releases the chain.
                    try {
                        responseStr = responseBody.string();
                    } catch (IOException e) {
                        DraleRiaLog.error(NssAbstractExecutor.TAG, "handleResponse io exception");
                        NssAbstractExecutor.this.mNssCallBack.onFailure("handleResponse io exception");
                        return;
                    }
                    NssAbstractExecutor.this.mNssCallBack.onSuccess(responseStr);
                }
            }

            @Override
            public void onFinish() {
                DraleRiaLog.debug(NssAbstractExecutor.TAG, "onFinish");
            }
        };
        CommonFeatureProxy.getInstance().sendPostEnqueue(CarApplication.getAppContext(), new NetworkRequestInfo.Builder().baseUrl(serverUrl).queryPath(pathUrl).headers(headers).requestBodyJson(requestBodyJson).retryWhenFail(true).build(), listener);
    }
}
