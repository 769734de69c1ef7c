package com.huawei.hiassistant.platform.base.module.ability;

/**
 * An ability of the platform: whether its engine is ready, and its release.
 */
public interface AbilityInterface {
    boolean isInitEngineFinished();

    void destroy();
}
