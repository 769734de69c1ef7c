package com.huawei.hiassistant.platform.framework.decision;

import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Optional;

/**
 * Dispatches a decision service message to the event that carries it out: the message's first
 * directive names what is to be done, e.g. "ttsBroadcast".
 */
public class DecisionDispatcher {
    private static final String TAG = "DecisionDispatcher";

    private DecisionEvent decisionEvent;

    public void setDecisionEvent(DecisionEvent decisionEvent) {
        this.decisionEvent = decisionEvent;
    }

    /**
     * Dispatches the message. A message without a directive, or one that no event carries out,
     * is dropped.
     *
     * @param content the message, session and content in JSON
     */
    public void dispatch(String content) {
        Optional<HeaderPayload> directive = DecisionIntentBuilder.parseHeaderPayload(content);
        if (!directive.isPresent() || decisionEvent == null) {
            KitLog.warn(TAG, "no directive or no event");
            return;
        }
        String name = directive.get().getHeader().getName();
        if ("ttsBroadcast".equals(name)) {
            decisionEvent.onTtsBroadcast(directive.get().getPayload().getJsonObject());
        } else {
            KitLog.warn(TAG, "no event for " + name);
        }
    }
}
