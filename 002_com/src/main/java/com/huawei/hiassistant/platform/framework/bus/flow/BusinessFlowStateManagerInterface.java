package com.huawei.hiassistant.platform.framework.bus.flow;

import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.flow.BusinessFlowState;
import com.huawei.hiassistant.platform.base.interrupt.InterruptInfo;
import com.huawei.hiassistant.platform.base.interrupt.InterruptTtsInfo;

/**
 * The state of the business flow of each turn.
 */
public interface BusinessFlowStateManagerInterface {
    void addActiveInteraction(InteractionIdInfo interactionIdInfo);

    void clearActiveInteraction();

    BusinessFlowState getCurrentState(InteractionIdInfo interactionIdInfo);

    boolean isAppRecording(InteractionIdInfo interactionIdInfo);

    boolean isInteractionActive(InteractionIdInfo interactionIdInfo);

    boolean isRecognizing(InteractionIdInfo interactionIdInfo);

    void resetFullDuplexStatus();

    void resetState();

    void saveInterruptInfo(InteractionIdInfo interactionIdInfo, InterruptTtsInfo interruptTtsInfo);

    void setAppRecording(InteractionIdInfo interactionIdInfo, boolean isRecognizing);

    void setRecognizing(InteractionIdInfo interactionIdInfo, boolean isRecognizing);

    void switchTo(BusinessFlowState newState, Session session);

    void switchTo(BusinessFlowState newState, Session session, boolean isChangeState);

    void switchTo(BusinessFlowState newState, Session session, boolean isChangeState, boolean isForceChangeState);

    InterruptInfo getInterruptInfo(InteractionIdInfo interactionIdInfo);
}
