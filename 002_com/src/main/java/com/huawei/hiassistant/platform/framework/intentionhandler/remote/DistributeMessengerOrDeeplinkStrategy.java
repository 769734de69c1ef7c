/*
 * Sends a remote request's command data to the distributed service as a messenger or deeplink
 * command and relays the service's answer. The exec type picks the numeric command type. The
 * callback then receives either the service result or ERROR_DIS_TIMEOUT, and each outcome is also
 * reported through fullSceneReport.
 */
package com.huawei.hiassistant.platform.framework.intentionhandler.remote;

import com.huawei.hiassistant.platform.base.bean.recognize.CommandData;
import com.huawei.hiassistant.platform.base.bean.recognize.RemoteRequest;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.ability.DisCallbackAdapter;
import com.huawei.hiassistant.platform.base.util.KitLog;

class DistributeMessengerOrDeeplinkStrategy extends AbstractDistributeStrategy {
    @Override
    public void distribute(final RemoteRequest remoteRequest, final Callback callback) {
        KitLog.info("DistributeMessengerOrDeeplink", "distribute");
        // Taken before sending, so the reported delay covers the round trip up to the callback.
        long startTime = System.currentTimeMillis();
        final CommandData commandData = remoteRequest.getCommandData();
        String commandDataStr = GsonUtils.toJson(commandData);
        String execType = remoteRequest.getExecType();
        // 分发类型：2 为 messenger，1 为 deeplink
        int type;
        if ("messenger".equals(execType)) {
            type = 2;
        } else if ("deeplink".equals(execType)) {
            type = 1;
        } else {
            // An unknown exec type returns without sending, without calling the callback and
            // without reporting.
            KitLog.error("DistributeMessengerOrDeeplink", "error execType");
            return;
        }
        ModuleInstanceFactory.Ability.disService().sendDisCommand(type, commandDataStr, new DisCallbackAdapter() {
            @Override
            public void onResult(int errorCode, int result, String resultData) {
                KitLog.info("DistributeMessengerOrDeeplink",
                        "executeSwitchDevice result type is " + result);
                // The raw result is forwarded unchanged; errorCode and resultData are not used.
                // The callback runs before the report is made.
                callback.onDone(result);
                fullSceneReport(startTime, commandData, result);
            }

            @Override
            public void onTimeout() {
                KitLog.info("DistributeMessengerOrDeeplink", "executeSwitchDevice timeout");
                callback.onDone(ERROR_DIS_TIMEOUT);
                fullSceneReport(startTime, commandData, ERROR_DIS_TIMEOUT);
            }
        });
    }
}
