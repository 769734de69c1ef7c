/*
 * Handles text-to-speech intents for ActiveServiceManager. If the SDK has not been created, it
 * asks the app's listener to create it and returns false, so the intent is parked for a later
 * retry. Otherwise it hands the intent's "message" string to a new DecisionDispatcher that holds a
 * fresh DecisionEvent.
 */
package com.huawei.hiassistant.platform.framework.service.handle;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.northinterface.service.CallServiceListener;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.framework.decision.DecisionDispatcher;
import com.huawei.hiassistant.platform.framework.decision.DecisionEvent;

import java.util.Optional;

public class TtsEventExecutor extends BaseEventExecutor {
    private static final String TAG = "TtsEventExecutor";

    @Override
    boolean executeMsg(Intent intent) {
        KitLog.debug(TAG, "tts msg");

        boolean isSdkCreated =  ModuleInstanceFactory.State.platformState().isSdkCreated();
        if (!isSdkCreated) {
            KitLog.warn(TAG, "app is not create sdk,notify app create sdk");
            Optional.ofNullable(IAssistantConfig.getInstance().getCallServiceListener())
                    .ifPresent(CallServiceListener::onCreateSdk);
            // Returning false, rather than throwing, is what lets handleIntent keep this intent in
            // its pending map.
            return false;
        }

        DecisionDispatcher decisionDispatcher = new DecisionDispatcher();
        String content = SecureIntentUtil.getSecureIntentString(intent, "message", "");
        sendToDecision(content, decisionDispatcher);
        return true;
    }

    private void sendToDecision(String content, DecisionDispatcher decisionDispatcher) {
        // Each message gets its own dispatcher and event object, and the event is set before
        // dispatch is called.
        DecisionEvent decisionEvent = new DecisionEvent();
        decisionDispatcher.setDecisionEvent(decisionEvent);
        decisionDispatcher.dispatch(content);
    }

    @Override
    boolean isConflict() {
        return false;
    }
}
