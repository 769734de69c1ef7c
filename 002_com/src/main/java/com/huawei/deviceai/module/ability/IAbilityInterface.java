package com.huawei.deviceai.module.ability;

/**
 * Ability interface class
 */
public interface IAbilityInterface {
    /**
     * Destroy ability instance
     */
    void destroy();

    /**
     * Check init engine finished
     *
     * @return true: inited, false: not inited
     */
    boolean isInitEngineFinished();
}
