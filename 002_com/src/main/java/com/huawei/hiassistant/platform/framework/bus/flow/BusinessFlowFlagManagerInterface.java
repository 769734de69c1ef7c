package com.huawei.hiassistant.platform.framework.bus.flow;

/**
 * The flags of the business flow.
 */
public interface BusinessFlowFlagManagerInterface {
    void setTimeoutNotified(boolean isNotified);

    boolean isTimeoutNotified();

    void disableVoiceInput();

    void enableVoiceInput();

    void resetAllFlags();

    void setAppSwitchingToBackground(boolean isSwitching);

    void setBusinessAborting(boolean isAborting);

    boolean isAppSwitchingToBackground();

    boolean isBusinessAborting();

    boolean isTtsRequestAllowedInCurrentFlow();

    boolean isVoiceInputEnabled();
}
