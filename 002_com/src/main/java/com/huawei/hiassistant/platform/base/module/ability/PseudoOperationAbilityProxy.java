/*
 * Implements OperationAbilityInterface with no post-processing behind it. Each method logs an
 * error, except isInitEngineFinished, which returns false without logging.
 */
package com.huawei.hiassistant.platform.base.module.ability;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.northinterface.postoperation.VoicekitCallback;
import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * 后处理能力伪实现
 *
 */
public class PseudoOperationAbilityProxy implements OperationAbilityInterface {
    @Override
    public void initConnector() {
        KitLog.error("PseudoOperationAbilityProxy", "initConnector: unexpected method call");
    }

    @Override
    public boolean isInitEngineFinished() {
        return false;
    }

    @Override
    public void destroy() {
        KitLog.error("PseudoOperationAbilityProxy", "destroy: unexpected method call");
    }

    @Override
    public void postMessage(Intent action, VoicekitCallback callback) {
        // The callback is never invoked, so a caller that waits on it for the outcome of this
        // action gets no answer.
        KitLog.error("PseudoOperationAbilityProxy", "postMessage: unexpected method call");
    }
}
