package com.huawei.hiassistant.platform.base.module.ability;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.northinterface.postoperation.VoicekitCallback;

/**
 * The ability that reports operations to the cloud.
 */
public interface OperationAbilityInterface {
    void initConnector();

    boolean isInitEngineFinished();

    void destroy();

    void postMessage(Intent action, VoicekitCallback callback);
}
