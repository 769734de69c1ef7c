/*
 * Computes audio routing for a connected dongle by filling the inherited four-entry
 * mVirtualDevices flag array and handing it to inherited processing. doInit reads the current
 * device's mic availability and DEVICE_TYPE, checks the car model id for SCO call support, and
 * registers as an audio change listener; doDestroy resets those fields and unregisters, so init
 * has to run before the callbacks mean anything. Device events arrive through doExecute and
 * control requests through doAudioControlExecute. Both use the mic-status policy when DEVICE_TYPE
 * is "1" and the SCO policy otherwise, then apply the change-all-to-mobile override. Audio mode
 * callbacks switch a VoIP call state, but only for cars that need SCO calls.
 */
package com.huawei.draleria.mdmp.audio.impl;

import android.media.AudioManager;
import android.text.TextUtils;

import app.audio.AudioHelper;

import com.huawei.dmsdpsdk2.DMSDPDeviceService;
import com.huawei.draleria.common.audio.change.AudioChangeController;
import com.huawei.draleria.common.audio.change.AudioChangeListener;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.util3.DraleRiaLog;

import java.util.Map;

/**
 * Audio dongle executor，handle the dongle audio.
 */
public class AudioDongleExecutor extends AudioAbstractExecutor implements AudioChangeListener {
    /**
     * Set in doInit when DEVICE_TYPE equals "1"; it selects the mic-status policy over the SCO
     * policy and also gates bluetooth-change handling and changeHfpToMobile.
     */
    private boolean isDongleTypeOne = false;
    /**
     * True only for the two model ids checked in doInit; it drives applyBluetoothScoPolicy and
     * decides whether audio mode callbacks do anything.
     */
    private boolean needsBluetoothScoCall = false;

    @Override
    protected String getTagName() {
        return "-AudioDongleExecutor ";
    }

    @Override
    protected boolean isNeedHandleBluetoothChange() {
        return isDongleTypeOne;
    }

    @Override
    protected boolean isListenCallback() {
        return true;
    }

    @Override
    public void doAudioControlExecute(boolean isControl) {
        if (isDongleTypeOne) {
            applyDongleAControlPolicy(isControl);
        } else {
            applyDongleBControlPolicy(isControl);
        }
    }

    @Override
    public void changeAllAudioToMobile(boolean isCallMode) {
        // Sets the flags that applyMobileSwitchOverride reads, then changeAudioPolicy recomputes;
        // with isCallMode true, all four virtual-device flags end up false.
        mIsChangeAllAudio = true;
        mIsSpatialSwitchToMobile = isCallMode;
        mIsMediaControlClick = false;
        // A media change is needed only when a call is active and media control is supported.
        mIsNeedChangeMedia = mIsInCall && mIsSupportMediaControl;
        changeAudioPolicy();
    }

    @Override
    protected void doExecute(DMSDPDeviceService deviceService) {
        if (deviceService == null) {
            DraleRiaLog.warn(getTagName(), "device service null.");
            return;
        }
        if (isDongleTypeOne) {
            applyDongleADevicePolicy(deviceService);
        } else {
            applyDongleBDevicePolicy(deviceService);
        }
    }

    @Override
    protected void doInit() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            DraleRiaLog.warn(getTagName(), "deviceInfo is null.");
            return;
        }
        String micStatus = deviceInfo.getDetail("MIC_AVAILABLE");
        DraleRiaLog.info(getTagName(), "init finished, mic status:" + micStatus);
        // Only the exact string "0" turns the mic off; null or any other value leaves mMicStatus
        // as it was, and doDestroy resets it to 1.
        if (String.valueOf(0).equals(micStatus)) {
            mMicStatus = 0;
        }
        DraleRiaLog.info(getTagName(), "Dongle Type? " + deviceInfo.getDetail("DEVICE_TYPE"));
        isDongleTypeOne = "1".equals(deviceInfo.getDetail("DEVICE_TYPE"));
        // A missing model id becomes null, which matches neither id, so SCO calls stay disabled.
        String modelId = ConnectionManager.getInstance().getCarModeId().orElse(null);
        needsBluetoothScoCall = TextUtils.equals(modelId, "0003EC01") || TextUtils.equals(modelId,
                "00047601");
        DraleRiaLog.info(getTagName(), "device need bluetooth sco call ? " + needsBluetoothScoCall);
        AudioChangeController.getInstance().addAudioChangeListener(this);
    }

    @Override
    protected void doDestroy() {
        mMicStatus = 1;
        isDongleTypeOne = false;
        needsBluetoothScoCall = false;
        AudioChangeController.getInstance().removeAudioChangeListener(this);
    }

    @Override
    protected void doDeviceAudioModeCallback(int deviceAudioMode) {
        DraleRiaLog.info(getTagName(), "onAudioModeChanged, mode : " + deviceAudioMode);
        if (!needsBluetoothScoCall) {
            DraleRiaLog.warn(getTagName(), "no need doDeviceAudioModeCallback");
            return;
        }
        // Only entering communication mode or returning to normal changes the VoIP call state; any
        // other mode is ignored.
        if (deviceAudioMode == AudioManager.MODE_IN_COMMUNICATION) {
            handleVoipCallState(true);
        }
        if (deviceAudioMode == AudioManager.MODE_NORMAL) {
            handleVoipCallState(false);
        }
    }

    @Override
    protected void doConnectDorvotixSpeakerPolicy() {

    }

    private void applyDongleADevicePolicy(DMSDPDeviceService deviceService) {
        if (deviceService == null) {
            DraleRiaLog.warn(getTagName(), "policyDongleA device service null.");
            return;
        }
        DraleRiaLog.info(getTagName(), "policyDongleA");
        applyMicStatusPolicy();
        // The flags are recomputed before the change check so the comparison sees the new policy;
        // an unchanged service type returns without processing.
        if (!isDeviceStatusChanged(deviceService.getServiceType())) {
            return;
        }
        processDevice(deviceService);
    }

    private void applyDongleBDevicePolicy(DMSDPDeviceService deviceService) {
        if (deviceService == null) {
            DraleRiaLog.warn(getTagName(), "policyDongleB device service null.");
            return;
        }
        DraleRiaLog.info(getTagName(), "policyDongleB");
        applyBluetoothScoPolicy();
        if (!isDeviceStatusChanged(deviceService.getServiceType())) {
            DraleRiaLog.info(getTagName(), "Device Status have not Changed");
            return;
        }
        processDevice(deviceService);
    }

    private void applyDongleAControlPolicy(boolean isControl) {
        DraleRiaLog.info(getTagName(), "policyDongleA");
        // While a media policy restore is pending, the flags are not recomputed and executePolicy
        // runs on their current values.
        if (!mIsNeedRestoreMediaPolicy) {
            applyMicStatusPolicy();
        }
        executePolicy(isControl);
    }

    private void applyDongleBControlPolicy(boolean isControl) {
        DraleRiaLog.info(getTagName(), "policyDongleB");
        if (!mIsNeedRestoreMediaPolicy) {
            applyBluetoothScoPolicy();
        }
        executePolicy(isControl);
    }

    @Override
    public void changeHfpToMobile(boolean isCallMode) {
        // Has no effect for non-type-one dongles, or when the mic is unavailable.
        if (!isDongleTypeOne) {
            return;
        }
        if (mMicStatus == 1) {
            changeModemService(isCallMode);
        }
    }

    /**
     * When a change-all request is active, all four flags become the inverse of
     * mIsSpatialSwitchToMobile, overriding what the policy set.
     */
    private void applyMobileSwitchOverride() {
        if (mIsChangeAllAudio) {
            mVirtualDevices[0] = !mIsSpatialSwitchToMobile;
            mVirtualDevices[1] = !mIsSpatialSwitchToMobile;
            mVirtualDevices[2] = !mIsSpatialSwitchToMobile;
            mVirtualDevices[3] = !mIsSpatialSwitchToMobile;
        }
    }

    private void applyMicStatusPolicy() {
        if (mMicStatus == 1) {
            applyMicOnPolicy();
        } else {
            applyMicOffPolicy();
        }
    }

    /**
     * With HFP off all four flags are true; with HFP on, entries 2 and 3 are false and entries 0
     * and 1 are true only outside a call, e.g. HFP on and in a call gives all false.
     */
    private void applyMicOnPolicy() {
        if (!mIsHfpOn) {
            mVirtualDevices[0] = true;
            mVirtualDevices[1] = true;
            mVirtualDevices[2] = true;
            mVirtualDevices[3] = true;
        } else {
            mVirtualDevices[2] = false;
            mVirtualDevices[3] = false;
            if (mIsInCall) {
                mVirtualDevices[1] = false;
                mVirtualDevices[0] = false;
            } else {
                mVirtualDevices[1] = true;
                mVirtualDevices[0] = true;
            }
        }
        applyMobileSwitchOverride();
    }

    /**
     * The override runs first here, so it only sticks when switching to mobile; otherwise entries
     * 0, 2 and 3 become false and entry 1 is true only outside a call.
     */
    private void applyMicOffPolicy() {
        applyMobileSwitchOverride();
        if (mIsSpatialSwitchToMobile) {
            DraleRiaLog.info(getTagName(), "change all audio to mobile");
            return;
        }
        mVirtualDevices[2] = false;
        mVirtualDevices[3] = false;
        mVirtualDevices[0] = false;
        if (mIsInCall) {
            mVirtualDevices[1] = false;
        } else {
            mVirtualDevices[1] = true;
        }
    }

    /**
     * With SCO needed, entries 0 and 1 are true only outside a call and entries 2 and 3 are false;
     * without it all four are true, e.g. SCO needed and in a VoIP call gives all false.
     */
    private void applyBluetoothScoPolicy() {
        if (needsBluetoothScoCall) {
            mVirtualDevices[0] = !mIsInCall;
            mVirtualDevices[1] = !mIsInCall;
        } else {
            mVirtualDevices[0] = true;
            mVirtualDevices[1] = true;
        }
        mVirtualDevices[2] = !needsBluetoothScoCall;
        mVirtualDevices[3] = !needsBluetoothScoCall;
        applyMobileSwitchOverride();
    }

    private void handleVoipCallState(boolean isInCall) {
        if (!needsBluetoothScoCall) {
            return;
        }
        DraleRiaLog.info(getTagName(), "is in VoIP call: " + isInCall);
        // Overwrites the shared call flag, so later policy runs treat the VoIP call as a call.
        mIsInCall = isInCall;
        applyBluetoothScoPolicy();
        // With the media controller installed and a changed flag array, all devices are processed
        // at once; otherwise each current service is checked one by one.
        if (AudioHelper.isMediaControllerInstalled() && isDeviceStatusChanged(mVirtualDevices)) {
            processDevice();
            return;
        }
        for (Map.Entry<Integer, DMSDPDeviceService> entry : mCurrentDeviceServiceMap.entrySet()) {
            int deviceType = entry.getKey();
            // only the service types 256, 512, 4 and 2 are affected by the call state
            if (deviceType != 256 && deviceType != 512
                    && deviceType != 4 && deviceType != 2) {
                continue;
            }
            // Each remaining type is processed only if its own status changed.
            if (!isDeviceStatusChanged(deviceType)) {
                continue;
            }
            processDevice(entry.getValue());
        }
    }
}
