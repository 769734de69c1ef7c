package com.huawei.hiassistant.platform.framework.abilityconnector.decisionservice;

import com.huawei.hiassistant.platform.base.module.ability.DecisionServiceAbilityInterface;

/**
 * Creates the decision service ability that the ability connector registers.
 */
public class DecisionServiceProxyFactory {
    private DecisionServiceProxyFactory() {
    }

    /**
     * The decision service ability; never null, since the connector releases it unchecked.
     *
     * @return the ability
     */
    public static DecisionServiceAbilityInterface createDecisionService() {
        return new DecisionServiceAbilityProxy();
    }
}
