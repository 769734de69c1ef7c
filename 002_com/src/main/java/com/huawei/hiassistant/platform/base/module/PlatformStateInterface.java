package com.huawei.hiassistant.platform.base.module;

import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.interrupt.InterruptInfo;

/**
 * The state of the platform: voice input, engines, ids and the turns in progress.
 */
public interface PlatformStateInterface {
    void disableVoiceInput();

    void enableVoiceInput();

    String getAppPrivacyUdid();

    String getAppUuid();

    SessionState getSessionState();

    InterruptInfo getInterruptInfo(InteractionIdInfo interactionIdInfo);

    boolean isAiEngineInit();

    boolean isRegisterDecision();

    boolean isSdkCreated();

    boolean isTtsAllowedByPlatform();

    void setAppPrivacyUdid(String appPrivacyUdid);

    void setAppUuid(String uidString);

    void setRecognizeEngineInit(boolean isInit);

    void setRegisterDecision(boolean isRegisterDecision);

    void setSdkCreated(boolean sdkCreated);

    void setTtsEngineInit(boolean isInit);
}
