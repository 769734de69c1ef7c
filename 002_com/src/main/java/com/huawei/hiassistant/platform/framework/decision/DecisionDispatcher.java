package com.huawei.hiassistant.platform.framework.decision;

import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * Dispatches a decision service message to its event.
 * (Written on the assistant-start branch only so that the north interface builds; the decision
 * side's own issue fills it.)
 */
public class DecisionDispatcher {
    private static final String TAG = "DecisionDispatcher";

    private DecisionEvent decisionEvent;

    public void setDecisionEvent(DecisionEvent decisionEvent) {
        this.decisionEvent = decisionEvent;
    }

    /**
     * Dispatches the message.
     *
     * @param content the message
     */
    public void dispatch(String content) {
        KitLog.info(TAG, "dispatch to " + decisionEvent);
    }
}
