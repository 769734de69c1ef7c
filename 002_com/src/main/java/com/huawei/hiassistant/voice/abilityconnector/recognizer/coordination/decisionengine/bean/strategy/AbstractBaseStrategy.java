package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.strategy;

import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.decisionstatus.AbstractDecisionStatus;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.rule.AbstractBaseRule;

import java.util.Optional;

/**
 * The rules of one callback of the coordination decision strategy.
 */
public abstract class AbstractBaseStrategy {
    /**
     * Finds the first rule that matches the status.
     *
     * @param currentStatus the current decision status
     * @param defaultSource the preferred recognizer ("hiai", "cloud" or "select")
     * @return the matching rule, empty when none matches
     */
    public abstract Optional<AbstractBaseRule> match(AbstractDecisionStatus currentStatus, String defaultSource);
}
