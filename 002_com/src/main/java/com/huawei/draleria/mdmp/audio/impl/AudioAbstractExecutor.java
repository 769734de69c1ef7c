/*
 * Decides which remote audio services (car mic and speaker, modem mic and speaker) are started or
 * stopped. It reacts to phone call events, audio mode changes, Bluetooth HFP/A2DP changes and
 * media-control switch broadcasts. Services arrive through execute and are kept in a map keyed by
 * service type. Three four-slot boolean arrays, indexed by the POS_ constants, hold the desired
 * state (mVirtualDevices), the applied state (mActualVirtualDevices) and a pre-call snapshot
 * (mBeforeCallingVirtualDevices). init must run before any event: it reads the starting state and
 * registers the listeners, and destroy reverses that. When a media controller is installed, the
 * base class applies policy itself through processDevice; otherwise the subclass hooks doExecute
 * and doDeviceAudioModeCallback decide.
 */
package com.huawei.draleria.mdmp.audio.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.media.AudioDeviceInfoEx;
import com.huawei.android.media.AudioManagerEx;
import com.huawei.android.media.IAudioDevicesCallback;
import com.huawei.android.media.IAudioModeCallback;
import com.huawei.android.media.ICommunicationRouteChangedCallback;
import com.huawei.dmsdpsdk2.DMSDPDeviceService;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.draleria.common.audio.AudioDeviceChangeCallback;
import com.huawei.draleria.common.audio.AudioDeviceType;
import com.huawei.draleria.common.audio.change.AudioChangeController;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.audio.IAudioExecutor;
import com.huawei.draleria.mdmp.bluetooth.BluetoothManager;
import com.huawei.hicar.mdmp.cardata.fensalia.interfaces.IFensaLiaMgr;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.devices.DeviceConnectionCallback;
import app.util3.BundleUtils2;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import app.thread.TaskExecutor;
import app.status.ThirdPartyAppStatusManager;
import app.audio.AudioController;
import app.audio.AudioHelper;
import app.audio.AudioInfo;
import app.cardata.CarDataChannelManager;
import app.vallavia.DrivingCallSceneNotificationManager;
import app.vallavia.PhoneStateController;
import app.exception.CarChannelNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import com.huawei.hicar.common.CommonUtil;

/**
 * Acts as the executor, the phone-state listener (added in init) and an audio-change listener
 * registered with AudioController only when isListenCallback returns true. Subclasses provide
 * eight abstract hooks; doInit and doDestroy run in the middle of init and destroy, after the base
 * listeners have been set up or reset.
 */
public abstract class AudioAbstractExecutor implements IAudioExecutor, AudioDeviceChangeCallback,
                                                                   OnPhoneStateChangedListener {
    /**
     * index of car mic in device status arrays
     */
    protected static final int POS_MIC = 0;

    /**
     * index of car speaker in device status arrays
     */
    protected static final int POS_SPEAKER = 1;

    /**
     * index of modem mic in device status arrays
     */
    protected static final int POS_MODEM_MIC = 2;

    /**
     * index of modem speaker in device status arrays
     */
    protected static final int POS_MODEM_SPEAKER = 3;

    /**
     * default two device service size
     */
    private static final int DEFAULT_SPEAKER_DEVICES_SIZE = 2;

    /**
     * total car devices size
     */
    private static final int TOTAL_DEVICES = 4;

    /**
     * the split line for multiAudioBus deviceId and properties
     */
    private static final String SPLIT_LINE = "|";

    /**
     * the signature of MultiAudioBus
     */
    private static final String DORVOTIX_MULTI_AUDIO_BUS_POLICY_STRING = "MultiAudioBusPolicy";

    /**
     * device switch intent ACTION
     */
    private static final String DEVICE_SWITCH_BROADCAST_ACTION =
            "com.huawei.bluetooth.ACTION_CHOOSEN_DEVICE_CHANGED";

    /**
     * media control type switch to car
     */
    private static final int MEDIA_CONTROL_SWITCH_TO_CAR_TYPE = 24;

    /**
     * media control type switch phone
     */
    private static final int MEDIA_CONTROL_SWITCH_PHONE_TYPE = 2;

    /**
     * media control type switch to bluetooth
     */
    private static final int MEDIA_CONTROL_SWITCH_BLUETOOTH_TYPE = 8;

    /**
     * media control type switch to else
     */
    private static final int MEDIA_CONTROL_SWITCH_TO_ELSE_TYPE = -1;

    /**
     * call bluetooth type
     */
    private static final int CALL_OUT_BLUETOOTH_TYPE = 7;

    /**
     * call car type
     */
    private static final int CALL_OUT_CAR_TYPE = 24;

    /**
     * media control broadcast current play type
     */
    private static final String MEDIA_CONTROL_BROADCAST_CUR_TYPE = "curtype";

    /**
     * media control broadcast switched to type
     */
    private static final String MEDIA_CONTROL_BROADCAST_DES_TYPE = "type";

    /**
     * Prefix for every DraleRiaLog call in this class, including those made from the anonymous
     * callbacks and the inner broadcast receiver.
     */
    private static final String TAG = "-AudioAbstractExecutor ";

    /**
     * call app package names, not treated as voip
     */
    private static final List<String> CALL_APP_PKG = new ArrayList<>(Arrays.asList("com.android.incallui",
            "com.android.server.telecom", "com.huawei.prilavia"));

    /**
     * service Map of dorvotix
     */
    protected Map<Integer, DMSDPDeviceService> mCurrentDeviceServiceMap = new ConcurrentHashMap<>(10);

    /**
     * flag of a2dp on
     */
    protected boolean mIsA2dpOn = false;

    /**
     * flag of hfp on
     */
    protected boolean mIsHfpOn = false;

    /**
     * flag of spatial audio switched to mobile
     */
    protected boolean mIsSpatialSwitchToMobile = false;

    /**
     * flag of change all audio
     */
    protected boolean mIsChangeAllAudio = false;

    /**
     * flag of is in call
     */
    protected boolean mIsInCall = false;

    /**
     * flag of is playing voice
     */
    protected boolean mIsInVoice = false;

    /**
     * mic status
     * 0 closed; 1 open
     */
    protected int mMicStatus = 1;

    /**
     * real car devices list
     */
    protected boolean[] mVirtualDevices = new boolean[TOTAL_DEVICES];

    /**
     * current used car devices list
     */
    protected boolean[] mActualVirtualDevices = new boolean[TOTAL_DEVICES];

    /**
     * before call car devices list
     */
    protected boolean[] mBeforeCallingVirtualDevices = new boolean[TOTAL_DEVICES];

    /**
     * bt connected device
     */
    protected Set<BluetoothDevice> mConnectedDevices = new HashSet<>();

    /**
     * flag of is receiver registered
     */
    protected boolean mIsRegister = false;

    /**
     * flag of is support media control
     */
    protected boolean mIsSupportMediaControl = false;

    /**
     * flag of is need exec once execute policy after call hook or mobile answer
     */
    protected boolean mIsNeedChangeMedia = false;

    /**
     * flag of is need restore before call media policy.
     */
    protected boolean mIsNeedRestoreMediaPolicy = false;

    /**
     * flag of is media control switch audio
     */
    protected boolean mIsMediaControlClick = false;

    /**
     * flag of bluetooth is stoped
     */
    private boolean mIsBluetoothStoped = false;

    /**
     * flag of on mobile answer
     */
    private boolean mIsOnMobileAnswer = false;

    /**
     * flag of is need reject a2dp change
     */
    private boolean mIsNeedRejectA2dpChange = false;

    /**
     * a2dp on action will dispatch when switch phone to car, but a2dp is not available
     * this flag will be set true after switch phone to car is called, and will be set false after handle
     * a2dp on
     */
    private boolean mIsFakeA2dpAdd = false;

    /**
     * flag of means media control notification is show on screen
     */
    private boolean mIsShowInNotification = false;

    /**
     * is voip calling
     */
    private boolean mIsVoipCalling = false;

    /**
     * record current audio mode
     */
    private int mCurrentAudioMode = -1;

    /**
     * last communication route device type
     */
    private int mLastCommunicationRouteDeviceType = -1;

    /**
     * is incoming calling
     */
    private boolean mIsIncomingCall = false;

    /**
     * last device type
     */
    private int mLastDeviceType = -1;

    /**
     * current device type
     */
    private int mCurrentDeviceType = -1;

    /**
     * is calling before carlink connect
     */
    private boolean mIsCallingBeforeConnect = false;

    /**
     * audio manager
     */
    private AudioManagerEx mAudioManagerEx;

    /**
     * audio mode callback
     */
    private IAudioModeCallback mAudioModeCallback = new IAudioModeCallback() {
        // Runs on the background handler given at registration. The package lookup and the
        // voice-call flag update happen on every callback, even for a repeated mode, because they
        // come before the duplicate check.
        @Override
        public void onAudioModeChanged(int audioMode) {
            // When AudioManagerEx lacks getModePackage this is an empty string. sendVoipStateToCar
            // then sends nothing, but an empty string is not in CALL_APP_PKG, so a
            // MODE_IN_COMMUNICATION mode below is still treated as VoIP.
            String packageName = getAudioPackageName(audioMode);
            handleWechatVoiceCallState(audioMode, packageName);
            // A repeated mode stops here, so the car notification and policy changes happen once
            // per transition. For example, two MODE_IN_COMMUNICATION callbacks in a row let only
            // the first one reach sendVoipStateToCar.
            if (mCurrentAudioMode == audioMode) {
                DraleRiaLog.warn(TAG, "same audio mode");
                return;
            }
            // The old mode is passed before mCurrentAudioMode is overwritten, so the car can be
            // told both when MODE_IN_COMMUNICATION starts and when it ends.
            sendVoipStateToCar(mCurrentAudioMode, audioMode, packageName);
            mCurrentAudioMode = audioMode;
            // without media control support, the subclass handles the audio mode change
            if (!mIsSupportMediaControl) {
                doDeviceAudioModeCallback(audioMode);
                return;
            }
            // Every mode other than MODE_NORMAL counts as a call here. Clearing the last route
            // type when the call ends means the first route callback of the next call is compared
            // with -1 and is not dropped as a duplicate.
            mIsInCall = audioMode != AudioManager.MODE_NORMAL;
            if (!mIsInCall) {
                mLastCommunicationRouteDeviceType = -1;
            }

            // AudioHelper.isInCall separates a telephony call from other non-normal modes. Only
            // for such a call does showInMediaControlByCall report whether the modem speaker is
            // available; otherwise it reports true.
            boolean isCarrierCall = AudioHelper.isInCall();
            DraleRiaLog.info(TAG, "audioMode=" + audioMode + " isCarrierCall=" + isCarrierCall);
            showInMediaControlByCall(audioMode != AudioManager.MODE_NORMAL && isCarrierCall);
            DraleRiaLog.info(TAG, "packageName=" + packageName);
            // A communication mode owned by a package outside CALL_APP_PKG is handled as VoIP. The
            // applied array is copied before changeAudioPolicy runs, so the state from before the
            // call can be restored when the mode returns to normal.
            if (audioMode == AudioManager.MODE_IN_COMMUNICATION && !CALL_APP_PKG.contains(packageName)) {
                mIsVoipCalling = true;
                mBeforeCallingVirtualDevices = Arrays.copyOf(mActualVirtualDevices, mActualVirtualDevices.length);
                DraleRiaLog.info(TAG, "before voip call status: mic:" + mBeforeCallingVirtualDevices[POS_MIC]
                        + ",speaker:" + mBeforeCallingVirtualDevices[POS_SPEAKER] + ",modem mic:"
                        + mBeforeCallingVirtualDevices[POS_MODEM_MIC]
                        + ",modem speaker:" + mBeforeCallingVirtualDevices[POS_MODEM_SPEAKER]);
                changeAudioPolicy();
            }
            // On the transition back to MODE_NORMAL after VoIP, restore is requested. While
            // mIsNeedRestoreMediaPolicy is set, changeAudioPolicy does not take its early return,
            // and executePolicy compares against the copy saved when the VoIP call began.
            if (mIsVoipCalling && !mIsInCall) {
                mIsVoipCalling = false;
                mIsNeedRestoreMediaPolicy = true;
                DraleRiaLog.info(TAG, "after voip call status: mic:" + mBeforeCallingVirtualDevices[POS_MIC]
                        + ",speaker:" + mBeforeCallingVirtualDevices[POS_SPEAKER] + ",modem mic:"
                        + mBeforeCallingVirtualDevices[POS_MODEM_MIC]
                        + ",modem speaker:" + mBeforeCallingVirtualDevices[POS_MODEM_SPEAKER]);
                changeAudioPolicy();
            }
        }
    };

    /**
     * state call
     */
    private ICommunicationRouteChangedCallback mCallAudioDevicesCallback;

    /**
     * state media
     */
    private IAudioDevicesCallback mMediaAudioDevicesCallback;

    /**
     * media control device switch receiver
     */
    private MediaControlBroadcast mMediaControlBroadcast;

    /**
     * Sends the connect state again after the connected vehicle's name changes. It is added only
     * in the media-control branch of init and removed only in the same branch of destroy.
     */
    private final ConnectionManager.Callback mDeviceRenameCallback = new DeviceConnectionCallback() {
        @Override
        public void onDeviceNameChanged(DeviceInfo connectedVehicle) {
            DraleRiaLog.info(TAG, "onDeviceNameChanged,update name");
            showInMediaControlByCall(AudioHelper.isInCall());
        }
    };

    /**
     * Local receiver for the two actions added in registerConnectDorvotixSpeakerReceiver; it
     * dispatches on the action string.
     */
    private BroadcastReceiver mDorvotixReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action stop here, so the string switch below is never given null,
            // which would throw NullPointerException.
            if (!IntentWrapperUtils.hasAction(intent)) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "com.huawei.draleria.DORVOTIX_SERVICE":
                    DraleRiaLog.info(TAG, "start speaker device success");
                    // Acts only when the DORVOTIX extra is 4 and OPERATE is true. The subclass
                    // speaker policy runs first, then the multi-bus properties are forwarded to
                    // the car.
                    if (IntentWrapperUtils.getIntExtra(intent, "DORVOTIX", 0) == 4
                            && IntentWrapperUtils.getBooleanExtra(intent, "OPERATE", false)) {
                        doConnectDorvotixSpeakerPolicy();
                        checkSupportMultiAudioBus(intent);
                    }
                    break;

                case "DORVOTIX_MULTI_AUDIO_BUS_ACTION":
                    DraleRiaLog.info(TAG, "mMultiAudioBusReceiver success");
                    // No extras are read for this action; it only delegates to
                    // AudioController.updateMultiAudioBus.
                    AudioController.getInstance().updateMultiAudioBus();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Forwards deviceId and properties joined by SPLIT_LINE as car command 46, and only when both
     * extras are non-empty and properties contain the MultiAudioBusPolicy marker. Example:
     * deviceId "A" with properties "x;MultiAudioBusPolicy" sends "A|x;MultiAudioBusPolicy".
     */
    private void checkSupportMultiAudioBus(Intent intent) {
        String deviceId = IntentWrapperUtils.getStringExtra(intent, "DEVICE_ID");
        String properties = IntentWrapperUtils.getStringExtra(intent, "PROPERTIES");
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(properties)) {
            DraleRiaLog.warn(TAG, "MultiAudioBus deviceId or properties is empty");
            return;
        }
        if (!properties.contains(DORVOTIX_MULTI_AUDIO_BUS_POLICY_STRING)) {
            DraleRiaLog.warn(TAG, "MultiAudioBus properties can not has MultiAudioBusPolicy");
            return;
        }
        String driverProperties = deviceId + SPLIT_LINE + properties;
        ConnectionManager.getInstance()
                .notifyCommandToCar(46, CommonUtil.stringToBytes(driverProperties));
    }

    /**
     * disconnect hfp
     */
    private void disConnectHfpIfNeeded() {
        // Setting mIsBluetoothStoped makes onHangup reconnect later. mConnectedDevices is replaced
        // with the bonded devices that BluetoothManager reports as connected, and
        // connectHfpIfNeeded later walks this same set.
        DraleRiaLog.info(TAG, "disconnectHfpIfNeeded start");
        mIsBluetoothStoped = true;
        Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        BluetoothManager bluetoothManager = ConnectionManager.getInstance().getBluetoothManager();
        mConnectedDevices = bluetoothManager.getConnectedDevices(devices);
        for (BluetoothDevice d : mConnectedDevices) {
            bluetoothManager.disconnectHfp(d);
        }
        DraleRiaLog.info(TAG, "disconnectHfpIfNeeded end");
    }

    /**
     * AudioManagerEx.getModePackage may not exist on the running platform. Catching
     * NoSuchMethodError keeps the mode callback working, with an empty package name.
     */
    private String getAudioPackageName(int audioMode) {
        String audioPackage;
        try {
            audioPackage = AudioManagerEx.getModePackage(audioMode);
        } catch (NoSuchMethodError error) {
            audioPackage = "";
            DraleRiaLog.error(TAG, "no get mode pkg method");
        }
        return audioPackage;
    }

    /**
     * wechat voice call state
     *
     * @param audioMode audio mode
     * @param packageName pkg name
     */
    private void handleWechatVoiceCallState(int audioMode, String packageName) {
        // The voice-call flag is true only for the one literal package in MODE_IN_COMMUNICATION
        // and false for every other pair. Because this runs on every mode callback, leaving the
        // call clears the flag.
        if (TextUtils.equals(packageName, "com.tencent.mm")
                && audioMode == AudioManager.MODE_IN_COMMUNICATION) {
            ThirdPartyAppStatusManager.getInstance().setVoiceCallActive(true);
        } else {
            ThirdPartyAppStatusManager.getInstance().setVoiceCallActive(false);
        }
    }

    /**
     * Used only with media control. Each device change outside a call reads the device for
     * STREAM_MUSIC, moves the current type into mLastDeviceType and rewrites the car mic and
     * speaker slots of the applied array.
     */
    private void initAndRegisterAudioDevicesCallback() {
        mMediaAudioDevicesCallback = new IAudioDevicesCallback() {
            @Override
            public void onAudioDevicesChanged(List<AudioDeviceInfoEx> addedDevices) {
                DraleRiaLog.info(TAG, "onAudioDevicesChanged");
                // During a call, the communication route callback owns the applied array. Ignoring
                // changes here keeps the two callbacks from writing the same slots.
                if (mIsInCall) {
                    DraleRiaLog.warn(TAG, "onAudioDevicesChanged is in call");
                    return;
                }

                int deviceType = AudioHelper.getDevicesForStream(AudioManager.STREAM_MUSIC);

                DraleRiaLog.info(TAG, "onAudioDevicesChanged deviceType=" + deviceType);

                // Keeping the previous type lets onChange decide whether a Bluetooth change is
                // acted on: it goes ahead only if the last type was 128 or
                // CALL_OUT_BLUETOOTH_TYPE.
                mLastDeviceType = mCurrentDeviceType;
                mCurrentDeviceType = deviceType;

                // The notification controls are updated only after processDevice has run at least
                // once, because that is where mIsShowInNotification becomes true.
                if (mIsShowInNotification) {
                    AudioChangeController.getInstance().setAudioDeviceType(
                            deviceType == 33554432
                                    ? AudioDeviceType.DEVICE_PHONE
                                    : AudioDeviceType.DEVICE_CAR);
                    AudioChangeController.getInstance().connectCurrentDevice();
                }
                // Both car slots follow whether the stream device equals that one type. The mic
                // slot is then forced to false while mMicStatus is 0 (closed), so a closed mic
                // never reads as applied.
                mActualVirtualDevices[POS_MIC] = mActualVirtualDevices[POS_SPEAKER] =
                        deviceType == 33554432;
                if (mMicStatus == 0) {
                    mActualVirtualDevices[POS_MIC] = false;
                }
            }
        };

        // An IllegalArgumentException from registration is only logged. The callback field stays
        // set, so destroy still unregisters it.
        try {
            DraleRiaLog.info(TAG, "registerAudioDevicesCallback result="
                    + AudioManagerEx.registerAudioDevicesCallback(mMediaAudioDevicesCallback));
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "registerAudioDevicesCallback illegalArgumentException.");
        }
    }

    /**
     * Used only with media control. Route changes are accepted only during a call and only when
     * non-null and different from the last route type. All four slots of the applied array then
     * follow whether the route equals CALL_OUT_CAR_TYPE.
     */
    private void initAndRegisterCallRouteCallback() {
        mCallAudioDevicesCallback = new ICommunicationRouteChangedCallback() {
            @Override
            public void onCommunicationRouteChanged(AudioDeviceInfoEx audioDeviceInfoEx) {
                DraleRiaLog.info(TAG, "onCommunicationRouteChanged");
                if (!mIsInCall) {
                    DraleRiaLog.warn(TAG, "onCommunicationRouteChanged not in call");
                    return;
                }
                if (audioDeviceInfoEx == null) {
                    DraleRiaLog.warn(TAG, "audioDeviceInfoEx is null");
                    return;
                }
                int deviceType = audioDeviceInfoEx.getDeviceType();
                if (mLastCommunicationRouteDeviceType == deviceType) {
                    DraleRiaLog.warn(TAG, "onCommunicationRouteChanged deviceType not change");
                    return;
                }
                // mLastDeviceType gets the previous route type here, not a music-stream type, so
                // during and just after a call onChange tests the call route.
                mLastDeviceType = mLastCommunicationRouteDeviceType;
                mLastCommunicationRouteDeviceType = deviceType;
                DraleRiaLog.info(TAG, "onCommunicationRouteChanged deviceType=" + deviceType);

                if (mIsShowInNotification) {
                    AudioChangeController.getInstance().setAudioDeviceType(
                            deviceType == CALL_OUT_CAR_TYPE ? AudioDeviceType.DEVICE_PHONE : AudioDeviceType.DEVICE_CAR);
                    AudioChangeController.getInstance().connectCurrentDevice();
                }
                // Example: route type 24 sets all four slots true; any other type, such as
                // CALL_OUT_BLUETOOTH_TYPE 7, sets all four false.
                boolean isCar = deviceType == CALL_OUT_CAR_TYPE;
                mActualVirtualDevices[POS_MODEM_SPEAKER] = isCar;
                mActualVirtualDevices[POS_SPEAKER] = isCar;
                mActualVirtualDevices[POS_MODEM_MIC] = isCar;
                mActualVirtualDevices[POS_MIC] = isCar;
            }
        };
        // Registration failure is handled as for the devices callback: logged, with the field left
        // set for destroy.
        try {
            DraleRiaLog.info(TAG, "registerCommunicationRouteChangedCallback result="
                    + AudioManagerEx.registerCommunicationRouteChangedCallback(
                    AppContext.getAppContext(), mCallAudioDevicesCallback, null));
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "registerCommunicationRouteChangedCallback illegalArgumentException.");
        }
    }

    /**
     * Reads the desired array, not the applied one. A type with no slot maps to TOTAL_DEVICES and
     * gives false instead of indexing past the array.
     */
    private boolean isEnable(int serviceType) {
        int index = getCurrentStatusIndex(serviceType);
        if (index == TOTAL_DEVICES) {
            DraleRiaLog.warn(TAG, "abnormal index");
            return false;
        }
        return mVirtualDevices[index];
    }

    /**
     * Runs when the call is answered on the phone. With media control, both modem slots are
     * cleared and both modem services are stopped whatever their state. Without it, only the modem
     * services whose applied slot is true are stopped, and their slots are cleared.
     */
    private void policyOnMobileAnswer() {
        if (mCurrentDeviceServiceMap == null || mCurrentDeviceServiceMap.isEmpty()) {
            DraleRiaLog.warn(TAG, "no service element");
            return;
        }
        DraleRiaLog.info(TAG, "policy on mobile answer");
        if (mIsSupportMediaControl) {
            mActualVirtualDevices[POS_MODEM_MIC] = false;
            mActualVirtualDevices[POS_MODEM_SPEAKER] = false;
            ConnectionManager.getInstance().notifyStopDeviceService(
                    mCurrentDeviceServiceMap.get(256));
            ConnectionManager.getInstance().notifyStopDeviceService(
                    mCurrentDeviceServiceMap.get(512));
            // The connect-state notification goes out only when both the local flag and
            // AudioHelper agree that a call is active.
            if (mIsInCall && AudioHelper.isInCall()) {
                AudioHelper.notifyConnectState(false);
            }
            return;
        }
        // Walking the map touches only registered types, so each stop call here gets a stored
        // service.
        for (Map.Entry<Integer, DMSDPDeviceService> entry : mCurrentDeviceServiceMap.entrySet()) {
            int type = entry.getKey();
            if (type == 256 && mActualVirtualDevices[POS_MODEM_MIC]) {
                DraleRiaLog.info(TAG, "notify stop Device of POS_MODEM_MIC");
                ConnectionManager.getInstance().notifyStopDeviceService(
                        entry.getValue());
                mActualVirtualDevices[POS_MODEM_MIC] = false;
            } else if (type == 512 && mActualVirtualDevices[POS_MODEM_SPEAKER]) {
                DraleRiaLog.info(TAG, "notify stop Device of POS_MODEM_SPEAKER");
                ConnectionManager.getInstance().notifyStopDeviceService(entry.getValue());
                mActualVirtualDevices[POS_MODEM_SPEAKER] = false;
            }
        }
    }

    /**
     * The background handler makes onAudioModeChanged run off the calling thread. Nothing is
     * registered if init has not yet created mAudioManagerEx.
     */
    private void registerAudioModeCallback() {
        if (mAudioModeCallback != null && mAudioManagerEx != null) {
            mAudioManagerEx.registerAudioModeCallback(
                    mAudioModeCallback, TaskExecutor.getInstance().getBackgroundHandler());
        }
    }

    private void registerConnectDorvotixSpeakerReceiver() {
        // Guard so that a repeated init does not register the DORVOTIX receiver twice.
        if (mIsRegister) {
            return;
        }
        mIsRegister = true;
        DraleRiaLog.info(TAG, "register dorvotix broadcast");
        // Both actions share mDorvotixReceiver; unRegisterConnectDorvotixSpeakerReceiver removes
        // it for both at once.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.draleria.DORVOTIX_SERVICE");
        filter.addAction("DORVOTIX_MULTI_AUDIO_BUS_ACTION");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).registerReceiver(mDorvotixReceiver, filter);
    }

    /**
     * Sends the new mode to the car only when the transition enters or leaves
     * MODE_IN_COMMUNICATION and the owning package is non-empty and outside CALL_APP_PKG. Example:
     * MODE_NORMAL to MODE_IN_COMMUNICATION for such a package sends MODE_IN_COMMUNICATION; the way
     * back sends MODE_NORMAL.
     */
    private void sendVoipStateToCar(int currentAudioMode, int audioMode, String packageName) {
        if (currentAudioMode != AudioManager.MODE_IN_COMMUNICATION && audioMode != AudioManager.MODE_IN_COMMUNICATION) {
            DraleRiaLog.warn(TAG, "not in voip");
            return;
        }
        try {
            if (TextUtils.isEmpty(packageName) || CALL_APP_PKG.contains(packageName)) {
                DraleRiaLog.warn(TAG, "no need send");
                return;
            }
            DraleRiaLog.info(TAG, "voip state change: " + packageName);
            // A missing data channel ends without sending, either as a null manager or as a
            // CarChannelNotFoundException caught below.
            IFensaLiaMgr fensaLiaMgr = CarDataChannelManager.getInstance().getFensaLiaMgr();
            if (fensaLiaMgr == null) {
                return;
            }
            fensaLiaMgr.setCallStateToDevice(audioMode);
        } catch (CarChannelNotFoundException exception) {
            DraleRiaLog.error(TAG, "CarChannelNotFoundException");
        }
    }

    /**
     * During a telephony call, connected is reported only if type 512 (the POS_MODEM_SPEAKER slot)
     * is registered and enabled in the desired array; outside a call it is always true.
     */
    private void showInMediaControlByCall(boolean isCall) {
        if (isCall) {
            AudioHelper.notifyConnectState(isHaveAndEnable(512));
        } else {
            AudioHelper.notifyConnectState(true);
        }
    }

    /**
     * A call that did not ring and was not preceded by a media-control switch saves the desired
     * array. Otherwise the applied array is saved, which the device callbacks have kept up to
     * date. onCallRing sets mIsIncomingCall first, so a ringing call always saves the applied
     * array.
     */
    private void storeMediaPolicy() {
        if (!mIsIncomingCall && !mIsMediaControlClick) {
            mBeforeCallingVirtualDevices = Arrays.copyOf(mVirtualDevices, mVirtualDevices.length);
        } else {
            mBeforeCallingVirtualDevices = Arrays.copyOf(mActualVirtualDevices, mActualVirtualDevices.length);
        }
        DraleRiaLog.info(TAG, "before call status: mic:" + mBeforeCallingVirtualDevices[POS_MIC]
                + ",speaker:" + mBeforeCallingVirtualDevices[POS_SPEAKER] + ",modem mic:"
                + mBeforeCallingVirtualDevices[POS_MODEM_MIC]
                + ",modem speaker:" + mBeforeCallingVirtualDevices[POS_MODEM_SPEAKER]);
    }

    /**
     * Unregisters only if registered, then always clears the flag so the next init registers
     * again.
     */
    private void unRegisterConnectDorvotixSpeakerReceiver() {
        if (mIsRegister) {
            DraleRiaLog.info(TAG, "unregister dorvotix broadcast");
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).unregisterReceiver(mDorvotixReceiver);
        }
        mIsRegister = false;
    }

    private void unregisterAudioModeCallback() {
        if (mAudioModeCallback != null && mAudioManagerEx != null) {
            mAudioManagerEx.unregisterAudioModeCallback(mAudioModeCallback);
            // The manager reference is cleared after unregistering, so a second call does nothing.
            mAudioManagerEx = null;
        }
    }

    /**
     * Change the auditory policy
     */
    protected void changeAudioPolicy() {
        // Nothing happens before a service is registered or while a call is answered on the phone.
        // onCallRing and onHangup clear mIsOnMobileAnswer.
        if (mCurrentDeviceServiceMap.isEmpty() || mIsOnMobileAnswer) {
            DraleRiaLog.warn(TAG, "no service element");
            return;
        }
        DraleRiaLog.info(TAG, "mIsMediaControlClick=" + mIsMediaControlClick + " mIsChangeAllAudio=" + mIsChangeAllAudio);
        if (mIsSupportMediaControl) {
            // With media control, policy is applied through doAudioControlExecute(false), except
            // outside a call after a media-control switch when no restore is pending.
            if (!mIsInCall && !mIsNeedRestoreMediaPolicy && mIsMediaControlClick) {
                // audio switched by media control and no restore needed
                return;
            }
            doAudioControlExecute(false);
            return;
        }

        // Without media control, each of the four known types is given to the subclass's
        // doExecute. execute already keeps other types out of the map.
        for (Map.Entry<Integer, DMSDPDeviceService> entry : mCurrentDeviceServiceMap.entrySet()) {
            int serviceType = entry.getKey();
            if (serviceType != 256
                    && serviceType != 512
                    && serviceType != 4
                    && serviceType != 2) {
                continue;
            }
            doExecute(entry.getValue());
        }
    }

    /**
     * hfp to mobile mic
     */
    protected void changeModemService(boolean isModemOn) {
        // mIsHfpOn is set from the argument before branching. True stops both modem services and
        // clears both modem slots; false starts them and sets the slots. The media-control branch
        // looks the services up by key and reports the opposite of isModemOn as the call connect
        // state.
        List<DMSDPDeviceService> mobileServices = getModemService();
        if (CommonWrapperUtil.isListEmpty(mobileServices)) {
            DraleRiaLog.warn(TAG, "change hfp to mobile mic service list is empty");
            return;
        }
        mIsHfpOn = isModemOn;
        if (mIsSupportMediaControl) {
            DraleRiaLog.info(TAG, "mIsInCall = " + mIsInCall);
            if (isModemOn) {
                mActualVirtualDevices[POS_MODEM_MIC] = false;
                mActualVirtualDevices[POS_MODEM_SPEAKER] = false;
                ConnectionManager.getInstance().notifyStopDeviceService(
                        mCurrentDeviceServiceMap.get(256));
                ConnectionManager.getInstance().notifyStopDeviceService(
                        mCurrentDeviceServiceMap.get(512));
            } else {
                mActualVirtualDevices[POS_MODEM_MIC] = true;
                mActualVirtualDevices[POS_MODEM_SPEAKER] = true;
                ConnectionManager.getInstance().notifyStartDeviceService(
                        mCurrentDeviceServiceMap.get(256));
                ConnectionManager.getInstance().notifyStartDeviceService(
                        mCurrentDeviceServiceMap.get(512));
            }
            if (mIsInCall && AudioHelper.isInCall()) {
                AudioHelper.notifyConnectState(!isModemOn);
            }
            return;
        }
        // Without media control, every listed modem service is started or stopped. Both modem
        // slots are rewritten to the same value on each pass.
        for (DMSDPDeviceService service : mobileServices) {
            if (isModemOn) {
                ConnectionManager.getInstance().notifyStopDeviceService(service);
                mActualVirtualDevices[POS_MODEM_MIC] = false;
                mActualVirtualDevices[POS_MODEM_SPEAKER] = false;
            } else {
                ConnectionManager.getInstance().notifyStartDeviceService(service);
                mActualVirtualDevices[POS_MODEM_MIC] = true;
                mActualVirtualDevices[POS_MODEM_SPEAKER] = true;
            }
        }
    }

    /**
     * speaker a2dp or ble to mobile/car speaker
     *
     * @param isSpeakerOn speaker is on
     */
    protected void changeSpeakerService(boolean isSpeakerOn) {
        // With media control, no service is started or stopped here. Only the car mic and speaker
        // slots change, and setDeviceActive gets -1 when isSpeakerOn is true and 24 otherwise, the
        // same two values processDevice uses for type 4.
        List<DMSDPDeviceService> speakerServices = getSpeakerService();
        if (CommonWrapperUtil.isListEmpty(speakerServices)) {
            DraleRiaLog.warn(TAG, "change a2dp to mobile mic service list is empty");
            return;
        }
        if (mIsSupportMediaControl) {
            if (isSpeakerOn) {
                mActualVirtualDevices[POS_MIC] = false;
                mActualVirtualDevices[POS_SPEAKER] = false;
            } else {
                mActualVirtualDevices[POS_MIC] = true;
                mActualVirtualDevices[POS_SPEAKER] = true;
            }
            AudioManagerEx.setDeviceActive(isSpeakerOn ? -1 : 24);
            return;
        }
        // Without media control, each speaker-side service (types 2 and 4) is stopped when
        // isSpeakerOn is true and started otherwise, and the car mic and speaker slots are set to
        // match.
        for (DMSDPDeviceService service : speakerServices) {
            if (isSpeakerOn) {
                ConnectionManager.getInstance().notifyStopDeviceService(service);
                mActualVirtualDevices[POS_MIC] = false;
                mActualVirtualDevices[POS_SPEAKER] = false;
            } else {
                ConnectionManager.getInstance().notifyStartDeviceService(service);
                mActualVirtualDevices[POS_MIC] = true;
                mActualVirtualDevices[POS_SPEAKER] = true;
            }
        }
    }

    /**
     * method to connect hfp
     */
    protected void connectHfpIfNeeded() {
        // Clears the stopped flag and asks for an HFP reconnect to each device that
        // disConnectHfpIfNeeded recorded.
        DraleRiaLog.info(TAG, "connectHfpIfNeeded start");
        mIsBluetoothStoped = false;
        BluetoothManager bluetoothManager = ConnectionManager.getInstance().getBluetoothManager();
        for (BluetoothDevice d : mConnectedDevices) {
            bluetoothManager.connectHfpIfNeeded(d);
        }
        DraleRiaLog.info(TAG, "connectHfpIfNeeded end");
    }

    /**
     * Resets the flags set by init and by events, then unregisters the listeners. doDestroy runs
     * before the media-control teardown, and mIsSupportMediaControl is cleared only afterwards, so
     * that branch still sees the value init read.
     */
    @Override
    public void destroy() {
        DraleRiaLog.info(TAG, "destroy");
        mIsHfpOn = false;
        mIsA2dpOn = false;
        mIsSpatialSwitchToMobile = false;
        mIsChangeAllAudio = false;
        mIsInCall = false;
        mIsInVoice = false;
        mIsOnMobileAnswer = false;
        mIsBluetoothStoped = false;
        // With an empty service map, changeAudioPolicy, getModemService and getSpeakerService
        // return early until execute registers services again.
        mCurrentDeviceServiceMap.clear();
        mConnectedDevices = null;
        mCurrentAudioMode = -1;
        mIsVoipCalling = false;
        mIsIncomingCall = false;
        mIsCallingBeforeConnect = false;
        // This also clears mAudioManagerEx, and init creates a new one.
        unregisterAudioModeCallback();
        PhoneStateController.getInstance().removePhoneStateListener(this);
        doDestroy();
        if (mIsSupportMediaControl) {
            mIsMediaControlClick = false;
            mIsNeedRejectA2dpChange = false;
            mIsFakeA2dpAdd = false;
            if (mMediaControlBroadcast != null) {
                mMediaControlBroadcast.unregister();
                mMediaControlBroadcast = null;
            }
            if (mMediaAudioDevicesCallback != null) {
                AudioManagerEx.unregisterAudioDevicesCallback(mMediaAudioDevicesCallback);
                mMediaAudioDevicesCallback = null;
            }
            if (mCallAudioDevicesCallback != null) {
                AudioManagerEx.unregisterCommunicationRouteChangedCallback(
                        AppContext.getAppContext(), mCallAudioDevicesCallback);
                mCallAudioDevicesCallback = null;
            }
            ConnectionManager.getInstance().removeCallback(mDeviceRenameCallback);
            mIsShowInNotification = false;
            mIsNeedChangeMedia = false;
            mIsNeedRestoreMediaPolicy = false;
            mLastCommunicationRouteDeviceType = -1;
            mLastDeviceType = -1;
            mCurrentDeviceType = -1;
        }
        mIsSupportMediaControl = false;
        unRegisterConnectDorvotixSpeakerReceiver();
        if (isListenCallback()) {
            AudioController.getInstance().unregisterCallback(this);
        }
    }

    @Override
    public void execute(DMSDPDeviceService deviceService) {
        // Accepts only the four types that getCurrentStatusIndex maps to a slot. The first service
        // stored for a type is kept; a later one with the same type does not replace it but is
        // still started here or passed to doExecute.
        if (deviceService == null) {
            DraleRiaLog.warn(TAG, "onDeviceServiceUpdate deviceService is null");
            return;
        }
        int serviceType = deviceService.getServiceType();
        if (serviceType != 256
                && serviceType != 512
                && serviceType != 2
                && serviceType != 4) {
            return;
        }
        if (!mCurrentDeviceServiceMap.containsKey(serviceType)) {
            mCurrentDeviceServiceMap.put(serviceType, deviceService);
        }
        // With media control, only type 2 (while mMicStatus is 1) and type 4 are started here.
        // Modem types are only stored and are left to later policy changes.
        if (mIsSupportMediaControl) {
            if ((deviceService.getServiceType() == 2 && mMicStatus == 1)
                    || deviceService.getServiceType() == 4) {
                ConnectionManager.getInstance().notifyStartDeviceService(deviceService);
            }
        } else {
            doExecute(deviceService);
        }
    }

    protected void executePolicy(boolean isForceExecute) {
        // Unless forced, this returns early when isDeviceStatusChanged finds no difference from
        // the target. The target is the pre-call copy while restoring and the desired array
        // otherwise. That check also copies differing slots into the applied array, and both
        // pending flags are cleared on the early return.
        if (!isForceExecute && !isDeviceStatusChanged(
                mIsNeedRestoreMediaPolicy ? mBeforeCallingVirtualDevices : mVirtualDevices)) {
            DraleRiaLog.warn(TAG, "isDeviceStatusChanged no change.");
            mIsNeedChangeMedia = false;
            mIsNeedRestoreMediaPolicy = false;
            return;
        }

        // A forced run makes the applied state equal the desired state. Outside MODE_NORMAL (0)
        // the desired state is also saved as the pre-call copy.
        if (isForceExecute) {
            mActualVirtualDevices = Arrays.copyOf(mVirtualDevices, mVirtualDevices.length);
            if (mCurrentAudioMode != 0) {
                mBeforeCallingVirtualDevices = Arrays.copyOf(mVirtualDevices, mVirtualDevices.length);
            }
        }
        // When restoring, the comparison above has already copied the saved state into the applied
        // array. Copying that into mVirtualDevices makes processDevice apply it. Example: saved
        // {true,true,false,false} with desired all false gives desired {true,true,false,false}.
        if (mIsNeedRestoreMediaPolicy) {
            mVirtualDevices = Arrays.copyOf(mActualVirtualDevices, mActualVirtualDevices.length);
            mIsNeedRestoreMediaPolicy = false;
        }

        processDevice();
        // For a Bluetooth change during a media-control call, the new applied state becomes the
        // pre-call copy, so hangup restores it rather than the state from before the call.
        if (mIsNeedChangeMedia) {
            mBeforeCallingVirtualDevices = Arrays.copyOf(mActualVirtualDevices, mActualVirtualDevices.length);
        }
        mIsNeedChangeMedia = false;
    }

    /**
     * get mic and speaker service
     *
     * @return service list
     */
    protected List<DMSDPDeviceService> getModemService() {
        // Returns an empty list, never null, when nothing is registered or a call is answered on
        // the phone. Types 256 and 512 are collected in map order.
        if (mCurrentDeviceServiceMap.isEmpty() || mIsOnMobileAnswer) {
            DraleRiaLog.warn(TAG, "no service element");
            return new ArrayList<>(0);
        }
        List<DMSDPDeviceService> deviceServices = new ArrayList<>(0);
        for (Map.Entry<Integer, DMSDPDeviceService> entry : mCurrentDeviceServiceMap.entrySet()) {
            int serviceType = entry.getKey();
            if (serviceType != 256 && serviceType != 512) {
                continue;
            }
            deviceServices.add(entry.getValue());
        }
        return deviceServices;
    }

    /**
     * get speaker service
     *
     * @return service objects
     */
    protected List<DMSDPDeviceService> getSpeakerService() {
        // Same empty-list rule. Only types 2 and 4 are collected, so at most
        // DEFAULT_SPEAKER_DEVICES_SIZE entries.
        if (mCurrentDeviceServiceMap.isEmpty() || mIsOnMobileAnswer) {
            DraleRiaLog.warn(TAG, "no service devices");
            return new ArrayList<>(0);
        }
        List<DMSDPDeviceService> speakerServices = new ArrayList<>(DEFAULT_SPEAKER_DEVICES_SIZE);
        for (Map.Entry<Integer, DMSDPDeviceService> entry : mCurrentDeviceServiceMap.entrySet()) {
            int serviceType = entry.getKey();
            if (serviceType != 2
                    && serviceType != 4) {
                continue;
            }
            speakerServices.add(entry.getValue());
        }
        return speakerServices;
    }

    @Override
    public void init() {
        // The Bluetooth and audio mode state is read before any callback is registered, so the
        // first events are compared against it. mIsCallingBeforeConnect records a call already
        // running at start, so onHangup skips restoring a copy this executor never saved.
        DraleRiaLog.info(TAG, "init");
        AudioInfo audioInfo = AudioController.getInstance().getAudioInfo(false);
        mIsHfpOn = audioInfo.isHfpOn();
        mIsA2dpOn = audioInfo.isA2dpOn();
        mIsSpatialSwitchToMobile = false;
        mIsChangeAllAudio = false;
        mCurrentAudioMode = AudioHelper.getAudioMode();
        mIsInCall = mCurrentAudioMode != AudioManager.MODE_NORMAL;
        mIsCallingBeforeConnect = mIsInCall;
        mIsSupportMediaControl = AudioHelper.isMediaControllerInstalled();
        DraleRiaLog.info(TAG, "mIsSupportMediaControl=" + mIsSupportMediaControl);
        mAudioManagerEx = new AudioManagerEx();
        registerAudioModeCallback();
        PhoneStateController.getInstance().addPhoneStateListener(this);
        if (mIsSupportMediaControl) {
            ConnectionManager.getInstance().addCallback(mDeviceRenameCallback);
            initAndRegisterAudioDevicesCallback();
            initAndRegisterCallRouteCallback();
            mMediaControlBroadcast = new MediaControlBroadcast();
            mMediaControlBroadcast.register();
        }
        // doInit runs after the base listeners and before the local receiver and the
        // AudioController callback are registered.
        doInit();
        registerConnectDorvotixSpeakerReceiver();
        if (isListenCallback()) {
            AudioController.getInstance().registerCallback(this);
        }
    }

    /**
     * check is device enable
     *
     * @param serviceType service type
     * @return is device status changed
     */
    protected boolean isDeviceStatusChanged(int serviceType) {
        // Compares one slot, copies desired into applied when they differ, and returns whether it
        // did. A second call for the same type therefore returns false until mVirtualDevices
        // changes again; an unknown type returns false.
        int index = getCurrentStatusIndex(serviceType);
        if (index == TOTAL_DEVICES) {
            DraleRiaLog.warn(TAG, "abnormal index.");
            return false;
        }
        if (mActualVirtualDevices[index] != mVirtualDevices[index]) {
            mActualVirtualDevices[index] = mVirtualDevices[index];
            return true;
        }
        return false;
    }

    @Override
    public void onCallHook() {
        DraleRiaLog.info(TAG, "onCallHook");
        mIsInCall = true;
        // Nothing is done for a call answered on the phone. With media control, only a call that
        // did not ring saves the pre-call state here; a ringing call already saved it in
        // onCallRing.
        if (mIsOnMobileAnswer || DrivingCallSceneNotificationManager.getInstance().isMobileAnswerMode()) {
            return;
        }
        if (mIsSupportMediaControl) {
            // not an incoming call, so it is an outgoing call
            if (!mIsIncomingCall) {
                storeMediaPolicy();
            }
        }
        changeAudioPolicy();
    }

    @Override
    public void onCallRing() {
        DraleRiaLog.info(TAG, "onCallRing");
        mIsInCall = true;
        // Clears the mobile-answer state left from an earlier call. With media control, the call
        // is marked incoming before storeMediaPolicy, so the applied array is what gets saved.
        mIsOnMobileAnswer = false;
        if (mIsSupportMediaControl) {
            mIsIncomingCall = true;
            storeMediaPolicy();
        }
        changeAudioPolicy();
    }

    @Override
    public void onChange(AudioInfo audioInfo, boolean isInitOrForceExec) {
        // Filters run in this order: an unchanged HFP/A2DP pair, the one-shot reject flag, the
        // one-shot fake-A2DP flag, the subclass filter, and the last-device-type check for media
        // control. Each one-shot flag absorbs exactly one real change.
        if (audioInfo == null) {
            DraleRiaLog.warn(TAG, "audio info is null.");
            return;
        }
        DraleRiaLog.info(TAG, "mIsHfpOn:" + mIsHfpOn + " mIsA2dpOn:" + mIsA2dpOn);

        // Example: stored HFP on and A2DP off, with the same pair reported, stops here; the same
        // pair with A2DP now on goes on.
        if (mIsHfpOn == audioInfo.isHfpOn() && mIsA2dpOn == audioInfo.isA2dpOn()) {
            DraleRiaLog.warn(TAG, "audio info is not change");
            return;
        }

        // The reject flag is used up without updating mIsHfpOn and mIsA2dpOn, so the next report
        // is still compared with the old values.
        if (mIsNeedRejectA2dpChange) {
            DraleRiaLog.warn(TAG, "mIsNeedRejectA2dpChange");
            mIsNeedRejectA2dpChange = false;
            return;
        }

        // A real change clears the media-control marker. The fake-A2DP path instead leaves it
        // true, which lets changeAudioPolicy later skip the media-control branch outside a call.
        mIsMediaControlClick = false;
        if (mIsFakeA2dpAdd) {
            mIsMediaControlClick = true;
            mIsFakeA2dpAdd = false;
            return;
        }

        if (!isNeedHandleBluetoothChange()) {
            DraleRiaLog.warn(TAG, "not need handle bluetooth change");
            return;
        }

        // The last-type check is skipped for init or forced runs, so those reach the policy
        // whatever the last route was.
        if (mIsSupportMediaControl && !isInitOrForceExec) {
            if (mLastDeviceType != 128
                    && mLastDeviceType != CALL_OUT_BLUETOOTH_TYPE) {
                DraleRiaLog.warn(TAG, "no need dispatch bluetooth change");
                return;
            }
        }

        // The stored Bluetooth flags change only after every filter has passed.
        mIsA2dpOn = audioInfo.isA2dpOn();
        mIsHfpOn = audioInfo.isHfpOn();
        mIsSpatialSwitchToMobile = false;
        mIsChangeAllAudio = false;
        // While a call is answered on the phone, the flags are updated but no policy is applied.
        if (mIsOnMobileAnswer) {
            return;
        }
        // This tells executePolicy to make the new applied state the pre-call copy for this call.
        mIsNeedChangeMedia = mIsInCall && mIsSupportMediaControl;
        changeAudioPolicy();
    }

    @Override
    public void onHangup() {
        DraleRiaLog.info(TAG, "onHangup");
        mIsInCall = false;
        mIsOnMobileAnswer = false;
        // HFP is reconnected only if disConnectHfpIfNeeded ran during this call.
        if (mIsBluetoothStoped) {
            connectHfpIfNeeded();
        }
        if (mIsSupportMediaControl) {
            // Restore is requested unless the call was already active at init. The incoming and
            // before-connect flags are reset for the next call.
            mIsNeedRestoreMediaPolicy = !mIsCallingBeforeConnect;
            mIsCallingBeforeConnect = false;
            mIsIncomingCall = false;
            if (mIsNeedRestoreMediaPolicy) {
                DraleRiaLog.info(TAG, "after call status: mic:" + mBeforeCallingVirtualDevices[POS_MIC]
                        + ",speaker:" + mBeforeCallingVirtualDevices[POS_SPEAKER] + ",modem mic:"
                        + mBeforeCallingVirtualDevices[POS_MODEM_MIC]
                        + ",modem speaker:" + mBeforeCallingVirtualDevices[POS_MODEM_SPEAKER]);
            } else {
                DraleRiaLog.info(TAG, "because of is calling when connect,so need exec policy");
            }
        }
        changeAudioPolicy();
    }

    @Override
    public void onMobileAnswer() {
        DraleRiaLog.info(TAG, "onMobileAnswer");
        // The flags are set first so changeAudioPolicy and the service getters return early during
        // the answer. Then HFP is disconnected and the modem services are stopped.
        mIsInCall = true;
        mIsOnMobileAnswer = true;
        disConnectHfpIfNeeded();
        policyOnMobileAnswer();
    }

    /**
     * start or stop a device service by its enable status
     */
    protected void processDevice(DMSDPDeviceService deviceService) {
        DraleRiaLog.info(TAG, "current status: mic:" + mVirtualDevices[POS_MIC] + ",speaker:"
                + mVirtualDevices[POS_SPEAKER] + ",modem mic:" + mVirtualDevices[POS_MODEM_MIC]
                + ",modem speaker:" + mVirtualDevices[POS_MODEM_SPEAKER]);
        // The state is logged before the null check. A service is started when its desired slot is
        // true and stopped otherwise, including unknown types, for which isEnable returns false.
        if (deviceService == null) {
            return;
        }
        int serviceType = deviceService.getServiceType();
        if (isEnable(serviceType)) {
            DraleRiaLog.info(TAG, "start car service: " + serviceType);
            ConnectionManager.getInstance().notifyStartDeviceService(deviceService);
        } else {
            DraleRiaLog.info(TAG, "stop car service: " + serviceType);
            ConnectionManager.getInstance().notifyStopDeviceService(deviceService);
        }
    }

    /**
     * check is device status changed
     *
     * @param devices device status list
     * @return is device status changed
     */
    protected boolean isDeviceStatusChanged(boolean[] devices) {
        // Copies the target into the applied array for every differing slot of a registered
        // service, so this check also applies the target. A null service or unknown type returns
        // false at once, while slots copied earlier in the loop stay copied. Example: applied all
        // false, target {true,true,false,false}, with types 2 and 4 registered, sets slots 0 and 1
        // and returns true.
        if (devices == null || devices.length == 0 || mCurrentDeviceServiceMap.isEmpty()) {
            return false;
        }
        boolean isChanged = false;
        for (DMSDPDeviceService deviceService : mCurrentDeviceServiceMap.values()) {
            if (deviceService == null) {
                return false;
            }
            int index = getCurrentStatusIndex(deviceService.getServiceType());
            if (index == TOTAL_DEVICES) {
                DraleRiaLog.warn(TAG, "abnormal index.");
                return false;
            }
            if (mActualVirtualDevices[index] != devices[index]) {
                mActualVirtualDevices[index] = devices[index];
                DraleRiaLog.info(TAG, "isChanged");
                isChanged = true;
            }
        }
        return isChanged;
    }

    protected void processDevice() {
        // Applies the desired array. The speaker type switches setDeviceActive between 24 and -1.
        // The two modem types are started only together and otherwise stopped together; for
        // example, modem mic enabled with modem speaker disabled stops both.
        DraleRiaLog.info(TAG, "current status: mic:" + mVirtualDevices[POS_MIC] + ",speaker:"
                + mVirtualDevices[POS_SPEAKER] + ",modem mic:" + mVirtualDevices[POS_MODEM_MIC]
                + ",modem speaker:" + mVirtualDevices[POS_MODEM_SPEAKER]);
        if (isHaveAndEnable(4)) {
            AudioManagerEx.setDeviceActive(24);
        } else {
            AudioManagerEx.setDeviceActive(-1);
        }
        if (isHaveAndEnable(256)
                && isHaveAndEnable(512)) {
            ConnectionManager.getInstance().notifyStartDeviceService(
                    mCurrentDeviceServiceMap.get(256));
            ConnectionManager.getInstance().notifyStartDeviceService(
                    mCurrentDeviceServiceMap.get(512));
            // During a telephony call, the connect state follows whether the modem pair was
            // started.
            if (mIsInCall && AudioHelper.isInCall()) {
                AudioHelper.notifyConnectState(true);
            }
        } else {
            ConnectionManager.getInstance().notifyStopDeviceService(
                    mCurrentDeviceServiceMap.get(256));
            ConnectionManager.getInstance().notifyStopDeviceService(
                    mCurrentDeviceServiceMap.get(512));
            if (mIsInCall && AudioHelper.isInCall()) {
                AudioHelper.notifyConnectState(false);
            }
        }
        // From now on, the device and route callbacks also update the notification controls.
        mIsShowInNotification = true;
    }

    /**
     * get current status index
     *
     * @param serviceType service type
     * @return status index
     */
    private int getCurrentStatusIndex(int serviceType) {
        // TOTAL_DEVICES is one past the last slot and marks an unknown type; every caller tests
        // for it before indexing.
        int index = TOTAL_DEVICES;
        // 256 modem mic, 512 modem speaker, 4 car speaker, 2 car mic
        switch (serviceType) {
            case 256:
                index = POS_MODEM_MIC;
                break;

            case 512:
                index = POS_MODEM_SPEAKER;
                break;

            case 4:
                index = POS_SPEAKER;
                break;

            case 2:
                index = POS_MIC;
                break;

            default:
                DraleRiaLog.warn(TAG, "wrong service Type:" + serviceType);
                break;
        }
        return index;
    }

    /**
     * True only when the type is registered in the map and its desired slot is true.
     */
    private boolean isHaveAndEnable(int serviceType) {
        return isHaveDorvotixDevice(serviceType) && isEnable(serviceType);
    }

    private boolean isHaveDorvotixDevice(int serviceType) {
        return mCurrentDeviceServiceMap.containsKey(serviceType);
    }

    @Override
    public String getCurrentName() {
        // The name comes from the subclass's getTagName.
        return getTagName();
    }

    /**
     * do destroy
     */
    protected abstract void doDestroy();

    /**
     * do init
     */
    protected abstract void doInit();

    /**
     * do server state execute
     *
     * @param deviceService the service
     */
    protected abstract void doExecute(DMSDPDeviceService deviceService);

    /**
     * get tag name
     *
     * @return TAG string
     */
    protected abstract String getTagName();

    /**
     * need handle bluetooth change
     *
     * @return handle result
     */
    protected abstract boolean isNeedHandleBluetoothChange();

    /**
     * dispatch audiomode callback
     *
     * @param audioMode audiomode
     */
    protected abstract void doDeviceAudioModeCallback(int audioMode);

    /**
     * policy after dorvotix speaker connected
     */
    protected abstract void doConnectDorvotixSpeakerPolicy();

    /**
     * is listen audio status change callback
     *
     * @return true means support listen audio status change callback
     */
    protected abstract boolean isListenCallback();

    /**
     * Handles DEVICE_SWITCH_BROADCAST_ACTION on the application context. It reads the current and
     * destination types from the extras and sets the one-shot flags that onChange uses to ignore
     * or absorb the Bluetooth change that follows.
     */
    private class MediaControlBroadcast extends BroadcastReceiver {
        private boolean registered;

        public void register() {
            DraleRiaLog.info(TAG, "register");
            // Registering again is a no-op; registered becomes true after the first call.
            if (!registered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(DEVICE_SWITCH_BROADCAST_ACTION);
                DraleRiaLog.info(TAG, " start register");
                // Registered on the application context, unlike the DORVOTIX receiver, which uses
                // LocalBroadcastManager.
                CarApplication.getAppContext().registerReceiver(this, filter);
            }
            registered = true;
        }

        public void unregister() {
            DraleRiaLog.info(TAG, "unRegister");
            // With no application context it returns before clearing registered, so the flag stays
            // true.
            if (CarApplication.getAppContext() == null) {
                DraleRiaLog.warn(TAG, "unregister: context is null.");
                return;
            }
            if (registered) {
                registered = false;
                DraleRiaLog.info(TAG, " start unRegister");
                CarApplication.getAppContext().unregisterReceiver(this);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(TAG, "onReceive: intent or action is null!");
                return;
            }
            String action = intent.getAction();
            if (!TextUtils.equals(action, DEVICE_SWITCH_BROADCAST_ACTION)) {
                DraleRiaLog.warn(TAG, "onReceive: not switch device action!");
                return;
            }
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                DraleRiaLog.warn(TAG, "bundle is null");
                return;
            }
            int curType = BundleUtils2.getInt(bundle, MEDIA_CONTROL_BROADCAST_CUR_TYPE);
            int desType = BundleUtils2.getInt(bundle, MEDIA_CONTROL_BROADCAST_DES_TYPE);

            // -1 in either extra means the switch is not handled; no flag is touched.
            if (curType == MEDIA_CONTROL_SWITCH_TO_ELSE_TYPE || desType == MEDIA_CONTROL_SWITCH_TO_ELSE_TYPE) {
                DraleRiaLog.warn(TAG, "MediaControlBroadcast invalid value");
                return;
            }
            DraleRiaLog.warn(TAG, "media control switch from " + curType + " to " + desType);
            // The fake flag is cleared before it may be set again. Marking the switch as coming
            // from media control makes changeAudioPolicy skip outside a call.
            mIsChangeAllAudio = false;
            mIsSpatialSwitchToMobile = false;
            mIsFakeA2dpAdd = false;
            mIsMediaControlClick = true;

            // && binds tighter than ||, so this means curType 8, or destination 2 while A2DP is
            // on. Example: from 24 to 2 with A2DP on rejects the next change; with A2DP off it
            // does not.
            if (curType == MEDIA_CONTROL_SWITCH_BLUETOOTH_TYPE
                    || desType == MEDIA_CONTROL_SWITCH_PHONE_TYPE && mIsA2dpOn) {
                DraleRiaLog.warn(TAG, "mIsNeedRejectA2dpChange set true");
                mIsNeedRejectA2dpChange = true;
            }
            // With destination 8, onChange absorbs the next change. If both flags are set, the
            // reject flag is used first and the fake flag waits for the change after that.
            if (desType == MEDIA_CONTROL_SWITCH_BLUETOOTH_TYPE) {
                mIsFakeA2dpAdd = true;
            }
        }
    }
}
