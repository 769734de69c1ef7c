/*
 * Forwards a command to a remote device through the dis service and blocks the caller until a
 * result arrives, a timeout callback fires, or five seconds pass. The callback writes the outcome
 * into the errorCode field, and the waiting call returns it. Because the field is shared by every
 * call on the same handler, overlapping transfers on one instance write to the same value.
 */
package com.huawei.hiassistant.platform.base.util;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.ability.DisCallbackAdapter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理全场景意图在本地处理中转发流程
 */
public class FullSceneTransHandler {
    private static final String TAG = "FullSceneTransHandler";

    private static final long WAITE_TIME = 5000;

    private int errorCode;

    /**
     * 在远端设备处理命令，返回处理结果
     * @param commandData   命令
     * @return 处理结果
     */
    public int transToRemoteDevice(String commandData) {
        IALog.info(TAG, "transToRemoteDevice");
        IALog.debug(TAG, "commandData is " + commandData);
        final CountDownLatch latch = new CountDownLatch(1);
        // The caller gets -1 when no usable result arrives: a timeout callback, the five-second
        // wait expiring, an interrupt, or unparsable JSON.
        errorCode = -1;

        ModuleInstanceFactory.Ability.disService().sendDisCommand(3, commandData, new DisCallbackAdapter() {
            @Override
            public void onResult(int source, int type, String resultData) {
                IALog.info(TAG, "transToRemoteDevice result type is " + type);
                processDisResult(type, resultData);
                latch.countDown();
            }

            @Override
            public void onTimeout() {
                IALog.info(TAG, "transToRemoteDevice timeout");
                latch.countDown();
            }
        });

        try {
            // The await result is ignored, so only errorCode tells an expired wait apart from a
            // delivered result.
            latch.await(WAITE_TIME, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            IALog.error(TAG, "lock error");
        }
        return errorCode;
    }

    /**
     * 处理远端设备传来的处理数据
     * @param type 状态码
     * @param resultData 处理结果
     */
    private void processDisResult(int type, String resultData) {
        if (type == 0 && !TextUtils.isEmpty(resultData)) {
            IALog.debug(TAG, "resultData is " + resultData);
            try {
                JSONObject jsonObject = new JSONObject(resultData);
                // For example, {"resultCode":2} gives 2 and {} gives 0; a resultCode that is not
                // an integer throws and leaves errorCode at -1.
                errorCode = jsonObject.has("resultCode") ? jsonObject.getInt("resultCode") : 0;
            } catch (JSONException e) {
                IALog.error(TAG, "JSONException");
            }
        } else {
            IALog.info(TAG, "resultData is empty");
            // Non-zero types pass through as the code. Type 0 with empty data also lands here and
            // yields 0.
            errorCode = type;
        }
    }
}
