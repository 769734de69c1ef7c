package com.huawei.hiassistant.platform.base.module;

/**
 * The modules of the platform that send each other messages over the bus.
 */
public enum PlatformModule {
    ABILITY_CONNECTOR,
    ASSISTANT_COMMANDER,
    ASSISTANT_CONTROLLER,
    DATA_ACQUISITION,
    DATA_PROCESS,
    INTENTION_EXECUTOR,
    INTENTION_HANDLER,
    INTENTION_UNDERSTAND,
    NORTH_INTERFACE,
    VOICE_KIT_SERVICE,
    WAKE_UP
}
