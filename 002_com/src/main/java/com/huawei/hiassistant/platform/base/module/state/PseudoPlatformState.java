/*
 * Implements PlatformStateInterface as a singleton whose getters return fixed values and whose
 * setters and voice-input toggles only log. No setter stores anything, so a value written with
 * setAppUuid, setSdkCreated or the other setters never reaches the matching getter. getInstance
 * reads a field of a nested holder class, so the single instance is built the first time it is
 * requested, and JVM class initialization ensures it is built once even with concurrent callers.
 */
package com.huawei.hiassistant.platform.base.module.state;

import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.interrupt.InterruptInfo;
import com.huawei.hiassistant.platform.base.module.PlatformStateInterface;
import com.huawei.hiassistant.platform.base.module.SessionState;
import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * 伪实现
 */
public class PseudoPlatformState implements PlatformStateInterface {
    /**
     * The private constructor leaves getInstance as the only way to obtain an instance.
     */
    private PseudoPlatformState () {}

    /**
     * 获取实例
     *
     * @return PseudoPlatformState
     */
    public static PseudoPlatformState getInstance() {
        return PseudoPlatformState.SingletonHolder.INSTANCE;
    }

    @Override
    public void disableVoiceInput() {
        KitLog.error("PseudoPlatformState", "disableVoiceInput: unexpected method call");
    }

    @Override
    public void enableVoiceInput() {
        KitLog.error("PseudoPlatformState", "enableVoiceInput: unexpected method call");
    }

    @Override
    public String getAppPrivacyUdid() {
        KitLog.error("PseudoPlatformState", "getAppPrivacyUdid: unexpected method call");
        // Both id getters return an empty string, never null, regardless of what was passed to the
        // setters.
        return "";
    }

    @Override
    public String getAppUuid() {
        KitLog.error("PseudoPlatformState", "getAppUuid: unexpected method call");
        return "";
    }

    @Override
    public SessionState getSessionState() {
        KitLog.debug("PseudoPlatformState", "getSessionState: unexpected method call");
        // A new SessionState is built on each call, so two calls return distinct objects. This
        // getter also logs at debug level rather than error.
        return new SessionState();
    }

    @Override
    public InterruptInfo getInterruptInfo(final InteractionIdInfo interactionIdInfo) {
        KitLog.error("PseudoPlatformState", "getInteractionStatus: unexpected method call");
        // Returns null for any interaction id, so callers must check the result before using it.
        return null;
    }

    @Override
    public boolean isAiEngineInit() {
        KitLog.error("PseudoPlatformState", "isAiEngineInit: unexpected method call");
        return false;
    }

    @Override
    public boolean isRegisterDecision() {
        KitLog.error("PseudoPlatformState", "isRegisterDecision: unexpected method call");
        return false;
    }

    @Override
    public boolean isSdkCreated() {
        KitLog.error("PseudoPlatformState", "isSdkCreated: unexpected method call");
        return false;
    }

    @Override
    public boolean isTtsAllowedByPlatform() {
        KitLog.error("PseudoPlatformState", "isTtsAllowedByPlatform: unexpected method call");
        // This is the only boolean getter here that answers true, so TTS is not blocked by this
        // object while the AI engine, decision-registration and SDK-created flags all read false.
        return true;
    }

    @Override
    public void setAppPrivacyUdid(final String appPrivacyUdid) {
        KitLog.error("PseudoPlatformState", "setAppPrivacyUdid: unexpected method call");
    }

    @Override
    public void setAppUuid(final String uidString) {
        KitLog.error("PseudoPlatformState", "setAppUuid: unexpected method call");
    }

    @Override
    public void setRecognizeEngineInit(final boolean isInit) {
        KitLog.error("PseudoPlatformState", "setRecognizeEngineInit: unexpected method call");
    }

    @Override
    public void setRegisterDecision(final boolean isRegisterDecision) {
        KitLog.error("PseudoPlatformState", "setRegisterDecision: unexpected method call");
    }

    @Override
    public void setSdkCreated(final boolean sdkCreated) {
        KitLog.error("PseudoPlatformState", "setSdkCreated: unexpected method call");
    }

    @Override
    public void setTtsEngineInit(final boolean isInit) {
        KitLog.error("PseudoPlatformState", "setTtsEngineInit: unexpected method call");
    }

    /**
     * The holder class is initialized only when getInstance first reads INSTANCE, which delays
     * construction until then.
     */
    private static class SingletonHolder {
        private static final PseudoPlatformState INSTANCE = new PseudoPlatformState();
    }
}
