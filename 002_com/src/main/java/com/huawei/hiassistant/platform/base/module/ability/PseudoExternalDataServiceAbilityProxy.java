/*
 * Implements ExternalDataServiceAbilityInterface without an awareness backend. Registrations and
 * fences are only logged at info level, and the two query methods answer their callback at once
 * with an empty result. No aware ids or fences are recorded, so the unregister methods have
 * nothing to undo.
 */
package com.huawei.hiassistant.platform.base.module.ability;

import com.google.gson.JsonArray;
import com.huawei.hiassistant.platform.base.bean.AwarenessReqParam;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.List;

/**
 * 感知伪实现
 *
 */
public class PseudoExternalDataServiceAbilityProxy implements ExternalDataServiceAbilityInterface {
    private static final String TAG = "PseudoExternalDataServiceAbilityProxy";

    @Override
    public boolean isInitEngineFinished() {
        KitLog.info(TAG, "isInitEngineFinished: unexpected method call");
        return false;
    }

    @Override
    public void destroy() {
        KitLog.info(TAG, "destroy: unexpected method call");
    }

    @Override
    public void registerBatchAware(final String packageName, AwareCallBackListener awareCallBackListener) {
        KitLog.info(TAG, "registerBatchAware: unexpected method call");
        if (awareCallBackListener != null) {
            // A non-null listener receives an empty string synchronously where an aware id would
            // go; passing that value to unRegisterBatchAware produces only a log line.
            awareCallBackListener.onResult("");
        }
    }

    @Override
    public void unRegisterBatchAware(final String awareId) {
        KitLog.info(TAG, "unRegisterBatchAware: unexpected method call");
    }

    @Override
    public void getAwareAndUserProfileShot(List<AwarenessReqParam> awarenessReqParamList, String source,
            AwareAndUserProfileCallBack awareAndUserProfileCallBack) {
        KitLog.info(TAG, "getUserProfileAndAwareShot: unexpected method call");
        if (awareAndUserProfileCallBack != null) {
            // The callback gets an empty JsonArray regardless of how many request parameters were
            // passed, including a null or empty list.
            awareAndUserProfileCallBack.onResult(new JsonArray());
        }
    }

    @Override
    public void registerTimeFence(long startTime, final String awareId) {
        KitLog.info(TAG, "registerTimeFence: unexpected method call");
    }

    @Override
    public void unRegisterFence(final String transId) {
        KitLog.info(TAG, "unRegisterFence: unexpected method call");
    }
}
