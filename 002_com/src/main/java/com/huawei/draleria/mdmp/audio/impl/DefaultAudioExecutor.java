/*
 * Decides which of four virtual audio devices stay enabled and applies that routing to DMSDP
 * device services. The flags start all true. Spatial switch-to-mobile and change-all override
 * them; when the car channel lacks a virtual modem, A2DP, HFP and call state set them.
 * Voice-assistant states, the A2DP change callback and the switch-all request each trigger a
 * re-evaluation. The flag array, the state fields and the policy methods it calls belong to
 * AudioAbstractExecutor.
 */
package com.huawei.draleria.mdmp.audio.impl;

import com.huawei.dmsdpsdk2.DMSDPDeviceService;
import com.huawei.draleria.base.listener.OnVoiceStateListener;
import com.huawei.draleria.common.audio.change.AudioChangeController;
import com.huawei.draleria.common.audio.change.AudioChangeListener;
import com.huawei.hicar.mdmp.cardata.evlebex.interfaces.IEvleBex;

import app.evlebex.EvleBexController;
import app.cardata.CarDataChannelManager;
import app.util3.DraleRiaLog;

import app.exception.CarChannelNotFoundException;

import proxy.VoiceCapabilityProxy;

public class DefaultAudioExecutor extends AudioAbstractExecutor implements AudioChangeListener, OnVoiceStateListener,
    AudioChangeController.DefaultDeviceSwitchAudioChangeListener {
    private static final String TAG = "-AudioDefaultExecutor ";

    /**
     * Starts false and changes only in onDeviceAudioChangeChanged; both policy helpers read it.
     */
    private boolean a2dpConnected = false;


    private void handleVoiceStart() {
        // Listening, thinking and tts all come here, so the policy is re-run only once per voice
        // session until idle clears the flag.
        if (mIsInVoice) {
            return;
        }
        mIsInVoice = true;
        changeAudioPolicy();
    }

    private void updateVirtualDevices() {
        mVirtualDevices[0] = true;
        mVirtualDevices[1] = true;
        mVirtualDevices[2] = true;
        mVirtualDevices[3] = true;
        // With change-all set, every flag becomes false when switching to mobile and true
        // otherwise.
        if (mIsChangeAllAudio) {
            DraleRiaLog.info(TAG, "change all audio");
            mVirtualDevices[0] = !mIsSpatialSwitchToMobile;
            mVirtualDevices[1] = !mIsSpatialSwitchToMobile;
            mVirtualDevices[2] = !mIsSpatialSwitchToMobile;
            mVirtualDevices[3] = !mIsSpatialSwitchToMobile;
        }
        // Returns before the modem check, so switching to mobile keeps the flags set above.
        if (mIsSpatialSwitchToMobile) {
            DraleRiaLog.info(TAG, "change all audio to mobile");
            return;
        }
        try {
            IEvleBex evleBex = CarDataChannelManager.getInstance().getEvleBex();
            // The A2DP and HFP rules apply only without a virtual modem; with a modem, or when the
            // channel is missing, the flags stay as set above.
            if (!evleBex.isSupportVirtualModem()) {
                DraleRiaLog.info(TAG, "no modem ability");
                if (a2dpConnected) {
                    mVirtualDevices[0] = false;
                    mVirtualDevices[1] = false;
                }
                if (mIsHfpOn) {
                    // The call state is inverted: with HFP on and no call, indices 0 and 1 become
                    // true unless A2DP is connected.
                    applyHfpPolicy(!mIsInCall);
                } else {
                    applyA2dpPolicy();
                }
            }
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "evleBex not find");
        }
    }

    private void applyA2dpPolicy() {
        // For example, a connected A2DP gives [false, false, true, true] and a disconnected one
        // gives all true.
        mVirtualDevices[0] = !a2dpConnected;
        mVirtualDevices[1] = !a2dpConnected;
        mVirtualDevices[2] = true;
        mVirtualDevices[3] = true;
    }

    /**
     * Indices 2 and 3 are always false here. Indices 0 and 1 follow cardata only while A2DP is
     * disconnected.
     */
    private void applyHfpPolicy(boolean cardata) {
        if (!a2dpConnected) {
            mVirtualDevices[1] = cardata;
            mVirtualDevices[0] = cardata;
        } else {
            mVirtualDevices[0] = false;
            mVirtualDevices[1] = false;
        }
        mVirtualDevices[2] = false;
        mVirtualDevices[3] = false;
    }

    private void handleDeviceService(DMSDPDeviceService devService) {
        if (devService == null) {
            DraleRiaLog.warn(TAG, "policyAudioDefault device service null.");
            return;
        }
        DraleRiaLog.info(TAG, "policyAudioDefault.");
        // Flags are rebuilt before the base class checks this service type for a status change;
        // processDevice runs only when that check reports a change.
        updateVirtualDevices();
        if (!isDeviceStatusChanged(devService.getServiceType())) {
            DraleRiaLog.info(TAG, "isDeviceStatusChanged no change.");
            return;
        }
        processDevice(devService);
    }

    @Override
    public void changeAllAudioToMobile(boolean status) {
        DraleRiaLog.info(TAG, "changeAllAudioToMobile");
        mIsChangeAllAudio = true;
        mIsSpatialSwitchToMobile = status;
        mIsMediaControlClick = false;
        // Media is marked for change only during a call when media control is supported.
        mIsNeedChangeMedia = mIsInCall && mIsSupportMediaControl;
        changeAudioPolicy();
    }

    @Override
    public void doAudioControlExecute(boolean isOpenAudioControl) {
        DraleRiaLog.info(TAG, "doAudioControlExecute");
        // While a media-policy restore is pending, the current flags are passed to executePolicy
        // without being rebuilt.
        if (!mIsNeedRestoreMediaPolicy) {
            updateVirtualDevices();
        }
        executePolicy(isOpenAudioControl);
    }

    @Override
    public void changeVirtualModem() {
        changeAudioPolicy();
    }

    @Override
    public void changeHfpToMobile(boolean status) {
    }

    @Override
    protected void doConnectDorvotixSpeakerPolicy() {
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    protected void doDestroy() {
        DraleRiaLog.info(TAG, "destroy");
        // Undoes the three registrations made in doInit.
        AudioChangeController.getInstance().removeAudioChangeListener(this);
        VoiceCapabilityProxy.getInstance().unRegisterVoiceStateListenerCallback(this);
        AudioChangeController.getInstance().removeDefaultDeviceSwitchListener(this);
    }

    @Override
    protected void doExecute(DMSDPDeviceService deviceService) {
        if (deviceService == null) {
            DraleRiaLog.warn(TAG, "policyAudioDefault device service null.");
            return;
        }
        handleDeviceService(deviceService);
    }

    @Override
    protected void doInit() {
        DraleRiaLog.info(TAG, "init");
        VoiceCapabilityProxy.getInstance().registerVoiceStateListenerCallback(this);
        AudioChangeController.getInstance().addAudioChangeListener(this);
        AudioChangeController.getInstance().addDefaultDeviceSwitchListener(this);
        // Starts the EvleBex controller, which updateVirtualDevices and
        // isNeedHandleBluetoothChange then query through the car data channel.
        EvleBexController.getInstance().init();
    }

    @Override
    public void listening() {
        handleVoiceStart();
    }

    @Override
    public void thinking() {
        handleVoiceStart();
    }

    @Override
    public void tts() {
        handleVoiceStart();
    }

    @Override
    public void idle() {
        // Unlike the voice start states, idle always re-runs the policy, even when no voice
        // session was active.
        mIsInVoice = false;
        changeAudioPolicy();
    }

    @Override
    protected boolean isNeedHandleBluetoothChange() {
        // Returns false only when a modem-capable EvleBex is present; a null EvleBex or a missing
        // channel returns true.
        try {
            IEvleBex evleBex = CarDataChannelManager.getInstance().getEvleBex();
            if (evleBex == null) {
                return true;
            }
            return !evleBex.isSupportVirtualModem();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "evleBex not find");
        }
        return true;
    }

    @Override
    protected boolean isListenCallback() {
        return true;
    }

    @Override
    protected void doDeviceAudioModeCallback(int volume) {
    }

    @Override
    public void onDeviceAudioChangeChanged(boolean isA2dpConnect) {
        DraleRiaLog.info(TAG, "onDeviceAudioChangeChanged isA2dpConnect = " + isA2dpConnect);
        // The state is stored before changeSpeakerService so that any later flag rebuild reads the
        // new A2DP value.
        a2dpConnected = isA2dpConnect;
        changeSpeakerService(isA2dpConnect);
    }
}
