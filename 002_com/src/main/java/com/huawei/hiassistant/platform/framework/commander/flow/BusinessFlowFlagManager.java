/*
 * Holds process-wide flags that gate the voice flow: whether a business flow is aborting, whether
 * the app is switching to the background, whether voice input is enabled, and whether a timeout
 * has already been notified. One lazily created instance is handed out through a nested holder
 * class. Only the voice-input flag is read and written under LOCK. The aborting and background
 * flags are volatile, and the timeout flag is plain. TTS permission is not stored; it is derived
 * on each call from the flow state of the current session and interaction.
 */
package com.huawei.hiassistant.platform.framework.commander.flow;

import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.flow.BusinessFlowState;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;
import com.huawei.hiassistant.platform.framework.bus.flow.BusinessFlowFlagManagerInterface;

public class BusinessFlowFlagManager implements BusinessFlowFlagManagerInterface {
    private static final String TAG = "BusinessFlowFlagManager";

    /**
     * Guards only voiceInputEnabled; the other flags are set and read without it.
     */
    private static final Object LOCK = new Object();

    private volatile boolean businessAborting = false;

    private volatile boolean appSwitchingToBackground = false;

    private boolean voiceInputEnabled = true;

    private boolean timeoutNotified = false;

    /**
     * Holder idiom: the JVM creates INSTANCE once, when BusinessFlowFlagHolder is first loaded, so
     * no locking is needed here.
     */
    public static BusinessFlowFlagManager getInstance() {
        return BusinessFlowFlagHolder.INSTANCE;
    }

    private BusinessFlowFlagManager() {
    }

    @Override
    public void setTimeoutNotified(boolean isNotified) {
        timeoutNotified = isNotified;
    }

    @Override
    public boolean isTimeoutNotified() {
        return timeoutNotified;
    }

    @Override
    public void disableVoiceInput() {
        synchronized (LOCK) {
            KitLog.info(TAG, "disableVoiceInput");
            voiceInputEnabled = false;
        }
    }

    @Override
    public void enableVoiceInput() {
        synchronized (LOCK) {
            KitLog.info(TAG, "enableVoiceInput");
            voiceInputEnabled = true;
        }
    }

    /**
     * Restores the aborting, voice-input and background flags to their start values;
     * timeoutNotified is left unchanged and must be cleared through setTimeoutNotified.
     */
    @Override
    public void resetAllFlags() {
        KitLog.info(TAG, "resetAllFlags");
        businessAborting = false;
        synchronized (LOCK) {
            voiceInputEnabled = true;
        }
        appSwitchingToBackground = false;
    }

    @Override
    public void setAppSwitchingToBackground(boolean isSwitching) {
        KitLog.info(TAG, "setAppSwitchingToBackground=" + isSwitching);
        this.appSwitchingToBackground = isSwitching;
    }

    @Override
    public void setBusinessAborting(boolean isAborting) {
        KitLog.info(TAG, "setBusinessAborting=" + isAborting);
        this.businessAborting = isAborting;
    }

    @Override
    public boolean isAppSwitchingToBackground() {
        return appSwitchingToBackground;
    }

    @Override
    public boolean isBusinessAborting() {
        return businessAborting;
    }

    @Override
    public boolean isTtsRequestAllowedInCurrentFlow() {
        // Asks the flow state bus for the state of the interaction that BusinessFlowId currently
        // points at; any state other than INTENTION_HANDLE, including a default, yields false.
        BusinessFlowState currentState = FrameworkBus.flowState().getCurrentState(
            InteractionIdInfo.build(BusinessFlowId.getInstance().getSessionId(),
                BusinessFlowId.getInstance().getInteractionId()));
        KitLog.info(TAG, "isTtsRequestAllowedInCurrentFlow: currentState=" + currentState);
        return currentState == BusinessFlowState.INTENTION_HANDLE;
    }

    @Override
    public boolean isVoiceInputEnabled() {
        synchronized (LOCK) {
            return voiceInputEnabled;
        }
    }

    private static class BusinessFlowFlagHolder {
        private static final BusinessFlowFlagManager INSTANCE = new BusinessFlowFlagManager();
    }
}
