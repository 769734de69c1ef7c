/*
 * Computes audio routing for a vision device by combining HFP and A2DP state with voice-assistant
 * and call state into the four-entry mVirtualDevices flags. The voice callbacks listening,
 * thinking and tts mark the voice session as active and rerun the policy, and idle clears it.
 * doInit registers the voice-state and audio-change listeners, and doDestroy unregisters both.
 * Device events through doExecute and control requests through doAudioControlExecute both pass
 * through updatePolicyByHfpAndA2dp before the inherited processing runs.
 */
package com.huawei.draleria.mdmp.audio.impl;

import com.huawei.dmsdpsdk2.DMSDPDeviceService;
import com.huawei.draleria.base.listener.OnVoiceStateListener;
import com.huawei.draleria.common.audio.change.AudioChangeController;
import com.huawei.draleria.common.audio.change.AudioChangeListener;

import app.util3.DraleRiaLog;

import proxy.VoiceCapabilityProxy;

import app.audio.AudioController;
import app.audio.AudioInfo;

/**
 * Audio vision executor，handle the vision audio.
 */
public class AudioVisionExecutor extends AudioAbstractExecutor
        implements OnVoiceStateListener, AudioChangeListener {

    /**
     * Skips repeat calls while already in voice, so a listening, thinking, tts sequence triggers
     * only one policy change.
     */
    private void enterVoiceState() {
        if (mIsInVoice) {
            return;
        }
        mIsInVoice = true;
        changeAudioPolicy();
    }

    @Override
    protected boolean isListenCallback() {
        return true;
    }

    @Override
    protected boolean isNeedHandleBluetoothChange() {
        return true;
    }

    @Override
    public void listening() {
        enterVoiceState();
    }

    @Override
    public void thinking() {
        enterVoiceState();
    }

    @Override
    public void tts() {
        enterVoiceState();
    }

    @Override
    public void idle() {
        // Clears the flag and reruns the policy on every idle call, even when no voice session was
        // active.
        mIsInVoice = false;
        changeAudioPolicy();
    }

    @Override
    protected String getTagName() {
        return "-AudioVisionExecutor ";
    }

    @Override
    public void doAudioControlExecute(boolean isControl) {
        DraleRiaLog.info(getTagName(), "doAudioControlExecute");
        applyVisionControlPolicy(isControl);
    }

    @Override
    public void changeAllAudioToMobile(boolean isCallMode) {
        mIsChangeAllAudio = true;
        mIsSpatialSwitchToMobile = isCallMode;
        // Refreshes the A2DP and HFP flags from AudioController before recomputing; the device and
        // control paths use the stored values.
        AudioInfo audioInfo = AudioController.getInstance().getAudioInfo(false);
        mIsA2dpOn = audioInfo.isA2dpOn();
        mIsHfpOn = audioInfo.isHfpOn();
        mIsMediaControlClick = false;
        mIsNeedChangeMedia = mIsInCall && mIsSupportMediaControl;
        changeAudioPolicy();
    }

    @Override
    protected void doExecute(DMSDPDeviceService deviceService) {
        if (deviceService == null) {
            DraleRiaLog.warn(getTagName(), "device service null.");
            return;
        }
        applyVisionDevicePolicy(deviceService);
    }

    @Override
    protected void doInit() {
        VoiceCapabilityProxy.getInstance().registerVoiceStateListenerCallback(this);
        AudioChangeController.getInstance().addAudioChangeListener(this);
    }

    @Override
    protected void doDestroy() {
        VoiceCapabilityProxy.getInstance().unRegisterVoiceStateListenerCallback(this);
        AudioChangeController.getInstance().removeAudioChangeListener(this);
    }

    @Override
    protected void doDeviceAudioModeCallback(int deviceAudioMode) {

    }

    @Override
    protected void doConnectDorvotixSpeakerPolicy() {

    }

    private void applyVisionDevicePolicy(DMSDPDeviceService deviceService) {
        if (deviceService == null) {
            DraleRiaLog.warn(getTagName(), "policyAudioVision device service null.");
            return;
        }
        updatePolicyByHfpAndA2dp();
        // The flags are recomputed first so the change check compares against the new policy; an
        // unchanged service type returns without processing.
        if (!isDeviceStatusChanged(deviceService.getServiceType())) {
            return;
        }
        processDevice(deviceService);
    }

    private void applyVisionControlPolicy(boolean isControl) {
        // While a media policy restore is pending, the flags keep their current values.
        if (!mIsNeedRestoreMediaPolicy) {
            updatePolicyByHfpAndA2dp();
        }
        executePolicy(isControl);
    }

    /**
     * Both profiles on uses the voice policy, HFP alone the call policy, A2DP alone the A2DP
     * policy, and neither sets all flags true; an active change-all request then overrides all
     * four, e.g. HFP on, A2DP off and in a call gives all false.
     */
    private void updatePolicyByHfpAndA2dp() {
        if (mIsHfpOn && mIsA2dpOn) {
            applyVoiceOnlyPolicy();
        } else if (mIsHfpOn && !mIsA2dpOn) {
            applyHfpOnlyPolicy();
        } else if (!mIsHfpOn && mIsA2dpOn) {
            applyA2dpOnlyPolicy();
        } else {
            enableAllVirtualDevices();
        }
        if (mIsChangeAllAudio) {
            mVirtualDevices[0] = !mIsSpatialSwitchToMobile;
            mVirtualDevices[1] = !mIsSpatialSwitchToMobile;
            mVirtualDevices[2] = !mIsSpatialSwitchToMobile;
            mVirtualDevices[3] = !mIsSpatialSwitchToMobile;
        }
    }

    private void enableAllVirtualDevices() {
        mVirtualDevices[0] = true;
        mVirtualDevices[1] = true;
        mVirtualDevices[2] = true;
        mVirtualDevices[3] = true;
    }

    /**
     * With both profiles on, entries 0 and 1 are true only during voice, and entries 2 and 3 are
     * always false.
     */
    private void applyVoiceOnlyPolicy() {
        if (mIsInVoice) {
            mVirtualDevices[0] = true;
            mVirtualDevices[1] = true;
        } else {
            mVirtualDevices[0] = false;
            mVirtualDevices[1] = false;
        }
        mVirtualDevices[2] = false;
        mVirtualDevices[3] = false;
    }

    private void applyHfpOnlyPolicy() {
        if (mIsInCall) {
            mVirtualDevices[1] = false;
            mVirtualDevices[0] = false;
        } else {
            mVirtualDevices[1] = true;
            mVirtualDevices[0] = true;
        }
        mVirtualDevices[2] = false;
        mVirtualDevices[3] = false;
    }

    /**
     * With only A2DP on, entries 2 and 3 are true, and entries 0 and 1 are true only during voice
     * or a call.
     */
    private void applyA2dpOnlyPolicy() {
        if (mIsInVoice || mIsInCall) {
            mVirtualDevices[1] = true;
            mVirtualDevices[0] = true;
        } else {
            mVirtualDevices[1] = false;
            mVirtualDevices[0] = false;
        }
        mVirtualDevices[2] = true;
        mVirtualDevices[3] = true;
    }

    @Override
    public void changeHfpToMobile(boolean isCallMode) {
        // Unlike the dongle executor, there is no check of mic status or device type.
        changeModemService(isCallMode);
    }
}
