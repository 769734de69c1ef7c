package com.huawei.hiassistant.platform.framework.abilityconnector.disservice;

import com.huawei.hiassistant.platform.base.module.ability.DisServiceAbilityInterface;

/**
 * Creates the distributed service ability that the ability connector registers.
 */
public class DisServiceProxyFactory {
    private DisServiceProxyFactory() {
    }

    /**
     * The distributed service ability; never null, since the connector releases it unchecked.
     *
     * @return the ability
     */
    public static DisServiceAbilityInterface createDisService() {
        return new DisServiceAbilityProxy();
    }
}
