/*
 * Opens the shared WebSocket through HttpReqManager.getWebSocketManager(), using the URL, response
 * callback and keep-alive flag fixed at construction. The isCancel flag is checked both before and
 * after connect. A cancel seen afterwards destroys the manager's connection, so a connection
 * finished after cancellation is not left open. Every path returns true.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpReqManager;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpRspCallback;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.websocket.WssRspCallBack;

/**
 * The webSocket connect task.
 *
 */
public class WssConnectTask extends AbsRequestTask {
    private static final String TAG = "WssConnectTask";

    /**
     * These three values are set only by the constructor and passed unchanged to every connect
     * call.
     */
    private String connectUrl;
    private WssRspCallBack wssCallback;
    private boolean keepAlive;

    public WssConnectTask(String connectUrl, WssRspCallBack wssRspCallBack, boolean isKeepAlive) {
        this.connectUrl = connectUrl;
        this.wssCallback = wssRspCallBack;
        this.keepAlive = isKeepAlive;
    }

    @Override
    boolean doExecute(Bundle args, HttpReqManager manager, HttpRspCallback callBack) {
        if (args == null) {
            KitLog.error(TAG, "doExecute bundle is null");
            return true;
        }

        if (isCancel) {
            KitLog.info(TAG, "doExecute task is canceled");
            return true;
        }

        KitLog.info(TAG, "doExecute ");

        HttpReqManager.getWebSocketManager().connect(args, connectUrl, wssCallback, keepAlive);
        // This second check catches a cancel that arrives while connect is running. Without it, a
        // cancelled task could leave a live connection behind.
        if (isCancel) {
            KitLog.warn(TAG, "task is canceled, destroy connection.");
            HttpReqManager.getWebSocketManager().destroy();
        }

        return true;
    }
}
