/*
 * Creates the ability manager, registers it with ModuleInstanceFactory and then initialises its
 * connector, all inside a private constructor.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector;

import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.framework.abilityconnector.manage.ManageAbilityImpl;

public class AbilityConnectorCreator {
    private static final String TAG = "AbilityConnectorCreator";

    private AbilityConnectorCreator() {
        ManageAbilityImpl manageAbility = new ManageAbilityImpl();
        ModuleInstanceFactory.Ability.registerManageAbility(manageAbility);
        // Runs after registration, so the manager is already registered when its connector starts.
        manageAbility.initConnector();
    }
}
