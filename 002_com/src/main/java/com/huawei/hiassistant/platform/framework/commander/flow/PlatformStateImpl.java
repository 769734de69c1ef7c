/*
 * Holds platform-level state: engine-init flags, registration and SDK-created flags, two app
 * identifiers and a session state object, mostly behind plain getters and setters. TTS permission
 * and voice-input control are delegated to the flow flag manager, and interrupt lookup to the flow
 * state manager, both reached through FrameworkBus.
 */
package com.huawei.hiassistant.platform.framework.commander.flow;

import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.interrupt.InterruptInfo;
import com.huawei.hiassistant.platform.base.module.PlatformStateInterface;
import com.huawei.hiassistant.platform.base.module.SessionState;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;

public class PlatformStateImpl implements PlatformStateInterface {
    private static final String TAG = "PlatformStateImpl";

    private boolean recognizeEngineInit;

    private boolean ttsEngineInit;

    private boolean registerDecision;

    private boolean sdkCreated;

    /**
     * getAppUuid returns an empty string before setAppUuid is called, while getAppPrivacyUdid
     * returns null until set.
     */
    private String appUuid = "";

    private String appPrivacyUdid;

    private SessionState sessionState = new SessionState();

    @Override
    public boolean isAiEngineInit() {
        KitLog.info(TAG, "isRecognizeEngineInit = " + recognizeEngineInit + "  isTtsEngineInit = "
                + ttsEngineInit);
        // True only after both setRecognizeEngineInit(true) and setTtsEngineInit(true); either
        // engine alone is not enough.
        return recognizeEngineInit && ttsEngineInit;
    }

    @Override
    public boolean isTtsAllowedByPlatform() {
        KitLog.info(TAG, "isTtsAllowedByPlatform: isAppSwitchingToBackground="
                + FrameworkBus.flowFlag().isAppSwitchingToBackground() + ", isBusinessAborting="
                + FrameworkBus.flowFlag().isBusinessAborting());
        // All three conditions must hold. For example, if the current interaction is in
        // INTENTION_HANDLE but the business is aborting, the result is false. The flags are read
        // again here, separately from the values logged above.
        return FrameworkBus.flowFlag().isTtsRequestAllowedInCurrentFlow()
                && !FrameworkBus.flowFlag().isAppSwitchingToBackground()
                && !FrameworkBus.flowFlag().isBusinessAborting();
    }

    @Override
    public void disableVoiceInput() {
        FrameworkBus.flowFlag().disableVoiceInput();
    }

    @Override
    public void enableVoiceInput() {
        FrameworkBus.flowFlag().enableVoiceInput();
    }

    @Override
    public String getAppPrivacyUdid() {
        return appPrivacyUdid;
    }

    @Override
    public String getAppUuid() {
        return appUuid;
    }

    @Override
    public InterruptInfo getInterruptInfo(InteractionIdInfo interactionIdInfo) {
        return FrameworkBus.flowState().getInterruptInfo(interactionIdInfo);
    }

    @Override
    public SessionState getSessionState() {
        // Returns the held object itself, so changes made by a caller are seen by every later
        // caller.
        return sessionState;
    }

    @Override
    public boolean isRegisterDecision() {
        return registerDecision;
    }

    @Override
    public boolean isSdkCreated() {
        return sdkCreated;
    }

    @Override
    public void setAppPrivacyUdid(String udid) {
        appPrivacyUdid = udid;
    }

    @Override
    public void setAppUuid(String uuid) {
        appUuid = uuid;
    }

    @Override
    public void setRecognizeEngineInit(boolean isInit) {
        recognizeEngineInit = isInit;
    }

    @Override
    public void setRegisterDecision(boolean isRegister) {
        registerDecision = isRegister;
    }

    @Override
    public void setSdkCreated(boolean isSdkCreated) {
        sdkCreated = isSdkCreated;
    }

    @Override
    public void setTtsEngineInit(boolean isInit) {
        ttsEngineInit = isInit;
    }
}
