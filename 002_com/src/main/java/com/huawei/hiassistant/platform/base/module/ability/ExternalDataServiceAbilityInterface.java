package com.huawei.hiassistant.platform.base.module.ability;

import com.google.gson.JsonArray;
import com.huawei.hiassistant.platform.base.bean.AwarenessReqParam;

import java.util.List;

/**
 * The ability that reads awareness and user profile data from outside services.
 */
public interface ExternalDataServiceAbilityInterface {
    /**
     * Receives the result of an awareness fence registration.
     */
    interface AwareCallBackListener {
        void onResult(String result);
    }

    /**
     * Receives a snapshot of awareness and user profile data.
     */
    interface AwareAndUserProfileCallBack {
        void onResult(JsonArray result);
    }

    boolean isInitEngineFinished();

    void destroy();

    void registerBatchAware(String packageName, AwareCallBackListener awareCallBackListener);

    void unRegisterBatchAware(String awareId);

    void getAwareAndUserProfileShot(List<AwarenessReqParam> awarenessReqParamList, String source, AwareAndUserProfileCallBack awareAndUserProfileCallBack);

    void registerTimeFence(long startTime, String awareId);

    void unRegisterFence(String transId);
}
