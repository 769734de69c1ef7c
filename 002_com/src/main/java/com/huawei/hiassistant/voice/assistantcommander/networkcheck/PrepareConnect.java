/*
 * Warms up an HTTPS connection ahead of use. prepareHttpsConnect checks connectivity and picks a
 * device name from the intent or the device. It resolves an address through GrsHelper, choosing by
 * real-machine mode, and cancels any earlier "prepare" request. It then registers a timeout task
 * that cancels the request and sends an async prepare GET. Every callback path calls
 * PrepareRequestTask.releasePrepare, and the response is used only for logging.
 */
package com.huawei.hiassistant.voice.assistantcommander.networkcheck;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hiassistant.platform.base.grs.GrsHelper;
import com.huawei.hiassistant.platform.base.module.commander.networkcheck.PrepareConnectInterface;
import com.huawei.hiassistant.platform.base.policy.RealMachineStatusManager;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.NetworkUtil;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpReqSender;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpResponse;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpRspCallback;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask.PrepareRequestTask;
import com.huawei.hms.network.httpclient.ResponseBody;
import com.huawei.hms.network.httpclient.Submit;

import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;

public class PrepareConnect implements PrepareConnectInterface {

    /**
     * Each callback releases the prepare task before logging, whether the request succeeded,
     * failed or failed to parse.
     */
    private HttpRspCallback httpCallback = new HttpRspCallback() {

        @Override
        public void onError(Submit<ResponseBody> submit, Exception exception, int i, String eventType,
                Bundle bundle) {
            PrepareRequestTask.releasePrepare();
            KitLog.error(TAG, "prepareHttpsConnect onError, exception: " + exception.getClass());
        }

        @Override
        public void onParseCompleted(String eventType, Bundle bundle) {
            PrepareRequestTask.releasePrepare();
            KitLog.error(TAG, "prepareHttpsConnect onParseCompleted");
        }

        @Override
        public void onParseData(Map map, JSONObject extra, String eventType, Bundle bundle) {
            PrepareRequestTask.releasePrepare();
            KitLog.debug(TAG, "prepareHttpsConnect costTime = {}, event = {}, headers = {} ",
                    System.currentTimeMillis() - detectStartTime, eventType, map);

        }

        @Override
        public void onParseFailed(HttpResponse httpResponse, String eventType, Bundle bundle) {
            PrepareRequestTask.releasePrepare();
            KitLog.error(TAG, "prepareHttpsConnect onParseFailed");
        }
    };

    private static final String TAG = "PrepareConnect";

    /**
     * Set just before sending and read only for the cost logged in onParseData.
     */
    private long detectStartTime;

    /**
     * grs address, used when not in real machine status
     */
    private String connectAddress = "";

    /**
     * grs address, used in real machine status
     */
    private String switchUrl = "";

    private HttpReqSender httpReqSender = new HttpReqSender();

    /**
     * Reads the field for the current mode. init fills only that field, so the other one keeps its
     * earlier value, or "" if it was never set.
     */
    private String getUrl() {
        String url;
        if (RealMachineStatusManager.getInstance().isRealMachineStatus()) {
            url = switchUrl;
        } else {
            url = connectAddress;
        }
        KitLog.debug(TAG, "prepareHttpsConnect url:{}", url);
        return url;
    }

    /**
     * init grs url address.
     *
     * @param deviceName device name
     */
    private void init(String deviceName) {
        Context context = IAssistantConfig.getInstance().getAppContext();
        // Only one of the two address fields is updated per call, matching the mode checked again
        // in getUrl.
        if (RealMachineStatusManager.getInstance().isRealMachineStatus()) {
            switchUrl = GrsHelper.getInstance().getTrsAddress(context, true, deviceName);
        } else {
            connectAddress = GrsHelper.getInstance().getTrsAddress(context, false, deviceName);
        }
    }

    @Override
    public void prepareHttpsConnect(Intent intent) {
        // No request is made while offline, and no address lookup happens either.
        if (!NetworkUtil.isNetworkAvailable(IAssistantConfig.getInstance().getAppContext())) {
            KitLog.warn(TAG, "network is disconnected, can't prepareHttpsConnect.");
            return;
        }
        // A null intent, or a null value from the extra lookup (Optional.map turns it into empty),
        // falls back to the device's own name.
        String deviceName = Optional.ofNullable(intent)
                .map(item -> SecureIntentUtil.getSecureIntentString(item, "deviceName"))
                .orElse(DeviceUtil.getDeviceName());
        KitLog.debug(TAG, "prepareHttpsConnect deviceName = {}", deviceName);
        init(deviceName);
        Bundle bundle = new Bundle();
        bundle.putString("recognizeUrl", getUrl());
        bundle.putString("requestEvent", "PrepareHttpsConnect");
        // Cancels any earlier prepare request so a new one does not overlap it.
        httpReqSender.cancelRequest("prepare");
        PrepareRequestTask.setTimeoutTask(() -> {
            KitLog.debug(TAG, "prepare request timeout ，cancelPrepare");
            Optional.ofNullable(httpReqSender).ifPresent(httpReq -> httpReq.cancelRequest("prepare"));
        });
        // The start time is taken right before sending, so the logged cost covers only the
        // request.
        detectStartTime = System.currentTimeMillis();
        httpReqSender.doGetPreparedAsync(httpCallback, bundle);
    }
}
