/*
 * Runs a repeating heartbeat probe against one URL. init binds a handler to the calling thread's
 * Looper, and start posts the first probe. Each cycle sends an async GET and arms a timeout
 * message. The HTTP callback, or the timeout, then feeds a result back through the handler, which
 * logs it and schedules the next probe. Handler messages 0, 1 and 2 mean start, timeout and
 * result. The initialized, started and detecting flags gate every step. destroy clears them with
 * any pending start or timeout, and an HTTP 503 reply calls destroy.
 */
package com.huawei.hiassistant.voice.assistantcommander.networkcheck;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.commander.networkcheck.NetworkCheckInterface;
import com.huawei.hiassistant.platform.base.module.commander.networkcheck.NetworkCheckResultBean;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.NetworkUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpReqSender;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpResponse;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpRspCallback;
import com.huawei.hms.network.httpclient.ResponseBody;
import com.huawei.hms.network.httpclient.Submit;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class NetworkContinuousDetector {
    private static final String TAG = "NetworkContinuousDetector";

    private final HttpReqSender requestSender = new HttpReqSender();

    private final HttpRspCallback callback = new HeartbeatCallback();

    private final AtomicBoolean initialized = new AtomicBoolean(false);

    private final AtomicBoolean started = new AtomicBoolean(false);

    private final AtomicBoolean detecting = new AtomicBoolean(false);

    /**
     * Created in init, so the initialized checks in start, destroy and scheduleNext keep it from
     * being used before then.
     */
    private Handler detectHandler;

    private String url;

    private int timeoutMillis;

    private long intervalMillis;

    /**
     * Volatile because it is written in handler message 0 and read by the HTTP callback when it
     * computes the cost.
     */
    private volatile long startTime = 0;

    /**
     * Incremented once per request before use, so 0 means no probe has been sent yet and the first
     * probe is posted without delay; destroy resets it to 0.
     */
    private short sequence = 0;

    /**
     * Cost of the last probe, subtracted from the interval so probe starts land about
     * intervalMillis apart.
     */
    private long lastCost = 0;

    private class DetectHandler extends Handler {
        DetectHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // After destroy, late messages, including results from requests still in flight, are
            // dropped here.
            if (!initialized.get()) {
                KitLog.debug(TAG, "Heartbeat isInit: false.");
                return;
            }
            // 0: start a detection, 1: detection timed out, 2: detection result
            switch (msg.what) {
                case 0:
                    KitLog.debug(TAG, "detect.");
                    // The start time is taken before the timeout is armed. Message 1 fires
                    // timeoutMillis later unless a callback removes it first.
                    startTime = System.currentTimeMillis();
                    detectHandler.sendEmptyMessageDelayed(1, timeoutMillis);
                    sendHeartbeat();
                    break;
                case 1:
                    // Clears detecting so scheduleNext is not blocked, cancels the pending
                    // request, and reports UNAVAILABLE with the cost set to the full timeout.
                    detecting.set(false);
                    KitLog.error(TAG, "heartbeat timeout.");
                    requestSender.cancelRequest("downchannel");
                    handleResult(new NetworkCheckResultBean(
                            startTime, NetworkCheckInterface.HiVoiceHeartbeatResult.UNAVAILABLE, timeoutMillis,
                            NetworkCheckInterface.HiVoiceHeartbeatType.DETECT_RESULT));
                    break;
                case 2:
                    if (msg.obj instanceof NetworkCheckResultBean) {
                        NetworkCheckResultBean result = (NetworkCheckResultBean) msg.obj;
                        handleResult(result);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class HeartbeatCallback extends HttpRspCallback {
        @Override
        public void onError(Submit<ResponseBody> submit, Exception exception, int errorCode, String event,
                Bundle bundle) {
            KitLog.error(TAG, "http onError, exception: " + exception.getClass());
            // Removing the pending timeout here keeps one probe from producing both a callback
            // result and a timeout result.
            resetDetecting();
            reportResult(NetworkCheckInterface.HiVoiceHeartbeatResult.UNAVAILABLE);
        }

        @Override
        public void onParseData(Map header, JSONObject body, String event, Bundle bundle) {
            resetDetecting();
            reportResult(NetworkCheckInterface.HiVoiceHeartbeatResult.AVAILABLE);
        }

        @Override
        public void onParseFailed(HttpResponse response, String event, Bundle bundle) {
            resetDetecting();
            if (response == null) {
                reportResult(NetworkCheckInterface.HiVoiceHeartbeatResult.UNAVAILABLE);
            } else if (response.get().getCode() == 200) {
                reportResult(NetworkCheckInterface.HiVoiceHeartbeatResult.AVAILABLE);
            } else if (response.get().getCode() == 503) {
                KitLog.error(TAG, "http rate limiting, need stop detect.");
                reportResult(NetworkCheckInterface.HiVoiceHeartbeatResult.UNAVAILABLE);
                // destroy clears initialized right after the result is posted, so handleMessage
                // drops that message 2. The UNAVAILABLE result is never logged and no further
                // probe is scheduled.
                destroy();
            } else {
                KitLog.error(TAG, "error http response code:" + response.get().getCode());
                reportResult(NetworkCheckInterface.HiVoiceHeartbeatResult.UNAVAILABLE);
            }
        }

        private void resetDetecting() {
            detecting.set(false);
            detectHandler.removeMessages(1);
        }

        private void reportResult(NetworkCheckInterface.HiVoiceHeartbeatResult heartbeatResult) {
            long costTime = System.currentTimeMillis() - startTime;
            // Posting the result to the handler makes handleResult and scheduleNext run on the
            // handler's thread.
            detectHandler.obtainMessage(
                    2, new NetworkCheckResultBean(
                            startTime, heartbeatResult, costTime,
                            NetworkCheckInterface.HiVoiceHeartbeatType.DETECT_RESULT))
                    .sendToTarget();
        }
    }

    private void scheduleNext() {
        if (!initialized.get() || !started.get()) {
            KitLog.info(TAG, "init is not complete, return.");
            return;
        }
        // At most one probe is in flight; the next is scheduled from handleResult once this one
        // finishes.
        if (detecting.get()) {
            KitLog.info(TAG, "isDetecting, return.");
            return;
        }
        // Clears any queued start or timeout so only one start message is pending.
        detectHandler.removeMessages(1);
        detectHandler.removeMessages(0);
        Message msg = detectHandler.obtainMessage(0);
        if (sequence == 0) {
            detectHandler.sendMessage(msg);
        } else {
            // With interval 5000 and last cost 1200, the next probe starts after 3800. If the cost
            // exceeds the interval, the delay is negative and Handler sends the message without
            // delay.
            detectHandler.sendMessageDelayed(msg, intervalMillis - lastCost);
        }
    }

    private void sendHeartbeat() {
        detecting.set(true);
        requestSender.doGetCmdAsync(callback, buildRequestBundle());
    }

    private Bundle buildRequestBundle() {
        // The first request gets id 1. Being a short, the value wraps after 32767 and passes
        // through 0 again after 65536 requests, which makes the following probe start without
        // delay.
        sequence++;
        Bundle bundle = new Bundle();
        bundle.putShort("id", sequence);
        // Alternates the data type: even ids send "Short", odd ids send "Long".
        bundle.putString("dataType", sequence % 2 == 0 ? "Short" : "Long");
        bundle.putString("recognizeUrl", url);
        bundle.putString("requestEvent", "SystemNetworkPing");
        return bundle;
    }

    private void logNetworkStatus() {
        int wifiRssi = NetworkUtil.getWifiRssi();
        int cellRsrp = ModuleInstanceFactory.Commander.networkCheckProvider().getRsrp();
        KitLog.debug(TAG, "Wifi rssi:{} | Cell rsrp:{}", wifiRssi, cellRsrp);
    }

    /**
     * Repeated calls do nothing. It does not cancel a request already in flight, but that
     * request's result is dropped by the initialized check in handleMessage.
     */
    void destroy() {
        if (!initialized.get()) {
            return;
        }
        KitLog.debug(TAG, "destroy");
        detectHandler.removeMessages(1);
        detectHandler.removeMessages(0);
        initialized.set(false);
        started.set(false);
        detecting.set(false);
        sequence = 0;
        startTime = 0;
    }

    /**
     * init net check module.
     *
     * @param url            url
     * @param intervalMillis intervalMillis
     * @param timeoutMillis  timeoutMillis, at least 1000
     */
    public void init(String url, long intervalMillis, int timeoutMillis) {
        // A repeated init is ignored even with new arguments, so destroy must run before the URL
        // or timings can change.
        if (initialized.get()) {
            KitLog.warn(TAG, "Repetitive init, return.");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            KitLog.error(TAG, "url is empty.");
            return;
        }
        KitLog.debug(TAG, "init");
        this.url = url;
        // All handler messages, and therefore all scheduling and result handling, run on the
        // calling thread's Looper.
        this.detectHandler = new DetectHandler(Looper.myLooper());
        this.intervalMillis = intervalMillis;
        // Enforces a floor of 1000, so a timeout of 300 becomes 1000.
        this.timeoutMillis = Math.max(timeoutMillis, 1000);
        initialized.set(true);
    }

    public void start() {
        // Runs the loop once per init; a second start before destroy does nothing.
        if (initialized.get() && !started.get()) {
            started.set(true);
            scheduleNext();
        }
    }

    private void handleResult(NetworkCheckResultBean result) {
        if (!initialized.get() || !started.get()) {
            return;
        }
        // Stores the cost before scheduleNext so the next delay is based on this probe.
        lastCost = result.getHeartbeatCost();
        logStatus(result.getIsAvailable(), result.getHeartbeatCost(), result.getType());
        scheduleNext();
    }

    private void logStatus(NetworkCheckInterface.HiVoiceHeartbeatResult result, long costTime,
            NetworkCheckInterface.HiVoiceHeartbeatType type) {
        KitLog.debug(TAG, "ContinuousDetectNetworkStatus | hiVoiceCount : {} | result: {} | cost: {} | type: {}",
                sequence, result, costTime, type);
        logNetworkStatus();
    }
}
