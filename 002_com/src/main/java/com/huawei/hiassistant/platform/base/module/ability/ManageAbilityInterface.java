package com.huawei.hiassistant.platform.base.module.ability;

/**
 * An ability that connects to its engine and can be released.
 */
public interface ManageAbilityInterface {
    void initConnector();

    void destroy();
}
