/*
 * Sends one prepare GET per doPrepare call, gated by static state that every instance shares.
 * doPrepare clears prepared. The next doExecute then builds the request, posts the timeout task
 * with a 4000 delay, runs the call synchronously, and calls releasePrepare, which sets prepared
 * again and removes the timeout task. Because doExecute holds the static lock for the whole
 * request, concurrent tasks and doPrepare wait for it, and only one request goes out per
 * doPrepare.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.base.util.UuidUtils;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpConfig;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpReqManager;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpRspCallback;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.RequestCall;

public class PrepareRequestTask extends AbsHttpRequestTask {

    private static final Object lock = new Object();

    /**
     * Starts true, so no prepare request is sent until doPrepare runs.
     */
    private static boolean prepared = true;

    /**
     * Fires if the request is still running when the 4000 delay ends. It is set through
     * setTimeoutTask, and a null value leaves nothing to post or remove.
     */
    private static Runnable timeoutTask;


    public static void doPrepare() {
        synchronized (lock) {
            KitLog.debug("GetPrepareRequestTask", "doPrepare");
            prepared = false;
        }
    }

    public static void releasePrepare() {
        synchronized (lock) {
            KitLog.debug("GetPrepareRequestTask", "releasePrepare");
            prepared = true;
            cancelTimeOutTimer();
        }
    }

    private void startTimeOutTimer() {
        // Removing any pending timeout first keeps a single timeout queued.
        cancelTimeOutTimer();
        KitLog.debug("GetPrepareRequestTask", "startTimeOutTimer");
        ModuleInstanceFactory.Tools.THREAD_POOL.postDelayed(timeoutTask, 4000L);
    }

    private static void cancelTimeOutTimer() {
        KitLog.debug("GetPrepareRequestTask", "cancelTimeOutTimer");
        if (timeoutTask != null) {
            ModuleInstanceFactory.Tools.THREAD_POOL.removeCallbacks(timeoutTask);
        }
    }

    @Override
    boolean doExecute(Bundle bundle, HttpReqManager httpManager, HttpRspCallback finalHttpRspCallback) {
        synchronized (lock) {
            KitLog.info("GetPrepareRequestTask", "isPrepared=" + prepared);
            if (prepared) {
                return true;
            }

            if (null == bundle) {
                KitLog.error("GetPrepareRequestTask", "doExecute bundle is null");
                return true;
            }
            KitLog.debug("GetPrepareRequestTask", "doGetPreparedAsync " + UuidUtils.getUuid());
            HttpConfig httpConfig = new HttpConfig();
            httpConfig.setConnectAddress(bundle.getString("recognizeUrl"));
            String requestEvent = SecureIntentUtil.getSecureBundleString(bundle, "requestEvent", "");
            try {
                RequestCall requestCall = HttpReqManager.newGetBuilder()
                        .url(httpConfig.getEventsUrl(requestEvent, bundle))
                        .tag("prepare")
                        .event(requestEvent)
                        .build();
                //连接超时为5秒
                requestCall.setConnectTimeout(5000).execute();
                startTimeOutTimer();
                // The response goes to HttpReqManager with a null callback. finalHttpRspCallback
                // is used only for errors raised while building the request.
                doHttpRequest(requestCall, httpManager, null, bundle, null);
            } catch (IllegalArgumentException e) {
                KitLog.error("GetPrepareRequestTask", "IllegalArgumentException when doGetPreparedAsync HttpManager");
                finalHttpRspCallback.onError(null, e, 0, requestEvent, bundle);
            }
            // Runs after both success and a build error, so a failed prepare is not retried until
            // doPrepare is called again.
            releasePrepare();
            return true;
        }
    }

    /**
     * Replaces the runnable for all instances. cancelTimeOutTimer removes whichever runnable is
     * set at the moment it runs.
     */
    public static void setTimeoutTask(Runnable runnable) {
        timeoutTask = runnable;
    }
}
