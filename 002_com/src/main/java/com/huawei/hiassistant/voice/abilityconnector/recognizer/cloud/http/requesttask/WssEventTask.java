/*
 * Sends the bundle's "requestBody" string as a text frame on the shared WebSocket from
 * HttpReqManager.getWebSocketManager(). A null bundle or a set isCancel flag ends the task without
 * sending, and every path returns true.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpReqManager;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpRspCallback;

/**
 * Represents for wss event.
 *
 */
public class WssEventTask extends AbsRequestTask {
    private static final String TAG = "WssEventTask";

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
        KitLog.info(TAG, "doExecute");
        // A missing "requestBody" key is read as "" and is still sent as an empty text message.
        HttpReqManager.getWebSocketManager()
                .sendText(SecureIntentUtil.getSecureBundleString(args, "requestBody", ""));
        return true;
    }
}
