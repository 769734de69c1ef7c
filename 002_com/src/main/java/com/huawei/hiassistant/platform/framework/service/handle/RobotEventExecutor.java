/*
 * Handles robot active interaction, chat and topic recommendation messages without forwarding them
 * to the app. After the SDK and AI engine state checks, it parses the "message" extra into an
 * Optional HeaderPayload and passes it to a new DsMsgListenerImpl's onEvent. executeMsg is
 * overridden without calling super, so isConflict is never consulted and no operation report is
 * written.
 */
package com.huawei.hiassistant.platform.framework.service.handle;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.northinterface.service.CallServiceListener;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.framework.decision.DecisionIntentBuilder;
import com.huawei.hiassistant.platform.framework.decision.DsMsgListenerImpl;
import com.huawei.hiassistant.platform.framework.decision.DsMsgParserListener;

import java.util.Optional;

/**
 * 灵动推荐相关msg处理类
 */
public class RobotEventExecutor extends RecognizeEventExecutor{

    /**
     * 解析消息，分发事件
     *
     * @param message           消息
     * @param dsMsgParserListener dsMsgParserListener
     */
    private void dispatchEvent(String message, DsMsgParserListener dsMsgParserListener) {
        // The listener receives the Optional itself, so handling a message that yields no
        // HeaderPayload is left to onEvent.
        dsMsgParserListener.onEvent(parseHeaderPayload(message));
    }

    @Override
    boolean executeMsg(Intent intent) {
        KitLog.debug("RobotEventExecutor", "robot msg");
        // Same order as the base flow: SDK creation is checked before engine initialisation.
        // Either failure notifies the listener and returns false.
        if (!ModuleInstanceFactory.State.platformState().isSdkCreated()) {
            KitLog.warn("RobotEventExecutor", "app is not create sdk,notify app create sdk");
            Optional.ofNullable(IAssistantConfig.getInstance().getCallServiceListener())
                    .ifPresent(CallServiceListener::onCreateSdk);
            return false;
        }
        if (!ModuleInstanceFactory.State.platformState().isAiEngineInit()) {
            KitLog.warn("RobotEventExecutor", "app is not init aiEngine,notify app init aiEngine");
            Optional.ofNullable(IAssistantConfig.getInstance().getCallServiceListener())
                    .ifPresent(CallServiceListener::onInitAiEngine);
            return false;
        }

        // A new listener instance is created for each message.
        DsMsgParserListener dsMsgParserListener = new DsMsgListenerImpl();
        dispatchEvent(SecureIntentUtil.getSecureIntentString(intent, "message", ""),
        dsMsgParserListener);
        return true;

    }

    private Optional<HeaderPayload> parseHeaderPayload(String message) {
        return DecisionIntentBuilder.parseHeaderPayload(message);
    }

    @Override
    boolean isConflict() {
        return true;
    }
}
