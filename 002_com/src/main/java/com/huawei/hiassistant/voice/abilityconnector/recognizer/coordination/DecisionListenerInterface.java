package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination;

import com.huawei.hiassistant.platform.base.bean.ErrorInfo;

/**
 * Told by the decision engine when a recognize engine (1 on the device, 2 in the cloud) has
 * started, or failed to.
 */
public interface DecisionListenerInterface {
    /**
     * The engine has started.
     *
     * @param type the engine
     */
    void onInit(int type);

    /**
     * The engine has failed.
     *
     * @param type the engine
     * @param errorInfo what failed
     */
    void onError(int type, ErrorInfo errorInfo);
}
