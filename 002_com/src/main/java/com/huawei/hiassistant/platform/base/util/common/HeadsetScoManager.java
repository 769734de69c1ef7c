/*
 * Acts as a process-wide singleton that tracks the Bluetooth headset profile and the SCO audio
 * link. Its constructor runs once on the first getInstance call: it takes the adapter from
 * BluetoothManager, registers a receiver for headset connection and audio state broadcasts, and
 * fetches the AudioManager. initBlueToothHeadset asks the adapter for a HEADSET profile proxy,
 * which mBlueHeadsetListener stores. connectAudioSco starts SCO, and the receiver later reports
 * success or loss of the audio link to mHeadsetListener through notifyScoResult. The remaining
 * methods answer connection queries from adapter profile states or from the AudioManager device
 * list.
 */
package com.huawei.hiassistant.platform.base.util.common;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;

import java.util.concurrent.CountDownLatch;

public class HeadsetScoManager {

    private static final int CONNNECT_OUT_TIME = 300;

    /**
     * This is the API level of Android 12; from this level on, the receiver no longer calls
     * setBluetoothScoOn.
     */
    private static final int ANDROID_S_API_LEVEL = 31;

    private static final String TAG = "HeadsetScoManager";

    /**
     * 蓝牙TTS延迟时间
     */
    public static final int BLUE_TTS_TIME = 400;
    private static HeadsetScoManager sHeadsetScoManager;

    /**
     * Headset connecting state
     */
    private boolean mIsHeadsetConnecting;

    private BluetoothAdapter mAdapter;

    private AudioManager mAudioManager;

    private BluetoothHeadset mBluetoothHeadset;

    /**
     * Has a count of one and is created once: the first profile callback releases it, and later
     * countDown calls leave it at zero.
     */
    private CountDownLatch mCountDownLatch;

    private HeadsetListener mHeadsetListener;

    private HeadsetScoManager() {
        mIsHeadsetConnecting = false;
        mCountDownLatch = new CountDownLatch(1);
        mHeadsetListener = null;
        Context context = IAssistantConfig.getInstance().getAppContext();
        Object btManagerObj = context.getSystemService(Context.BLUETOOTH_SERVICE);
        // If the service is missing or is not a BluetoothManager, mAdapter stays null and
        // initBlueToothHeadset does nothing.
        if (btManagerObj instanceof BluetoothManager) {
            BluetoothManager bluetoothManager = (BluetoothManager) btManagerObj;
            mAdapter = bluetoothManager.getAdapter();
        }
        // The receiver is registered before mAudioManager is assigned, so its handler checks that
        // field for null before using it.
        registerBluetoothStateReceiver(context);
        mAudioManager = context.getSystemService(AudioManager.class);
    }

    /**
     * sHeadsetScoManager instance
     *
     * @return HeadsetScoManager instance
     */
    public static HeadsetScoManager getInstance() {
        // The holder class is initialized on the first call, so the instance is created lazily and
        // exactly once, with JVM class initialization guarding concurrent first calls.
        return HeadsetScoManagerHolder.INSTANCE;
    }


    private boolean hasBluetoothPermission() {
        Context context = IAssistantConfig.getInstance().getAppContext();
        if (context == null) {
            return false;
        }
        // Either permission is enough: BLUETOOTH_CONNECT covers Android 12 and later, and
        // BLUETOOTH covers older releases.
        return context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;
    }

    private BluetoothProfile.ServiceListener mBlueHeadsetListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            KitLog.info(TAG, "onServiceConnected:" + profile + " time is " + System.currentTimeMillis());
            // Clearing the connecting flag here lets initBlueToothHeadset request the proxy again.
            mIsHeadsetConnecting = false;
            // Only a HEADSET proxy is kept; other profiles still clear the flag and release the
            // latch.
            if (profile == BluetoothProfile.HEADSET && proxy instanceof BluetoothHeadset) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                KitLog.debug(TAG, " bluetooth headset is {}", mBluetoothHeadset);
            }
            mCountDownLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(int profile) {
            KitLog.info(TAG, "onServiceDisconnected:" + profile);
            mIsHeadsetConnecting = false;
            mCountDownLatch.countDown();
            // The stored proxy is cleared only when the HEADSET service goes away.
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
            }
        }
    };

    private BroadcastReceiver mHeadsetBroadcastReceiver = new SafeBroadcastReceiver() {
        @Override
        public void onReceiveMsg(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                KitLog.error(TAG, "action is null");
                return;
            }
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // Connection state changes are only logged; a missing extra reads as
                // STATE_DISCONNECTED.
                int state = SecureIntentUtil.getSecureIntentInt(intent,
                        BluetoothHeadset.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                KitLog.debug(TAG, "action connect state changed state is {}", state);
            } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
                int state = SecureIntentUtil.getSecureIntentInt(intent,
                        BluetoothHeadset.EXTRA_STATE, 0);
                KitLog.info(TAG, "action audio state changer state is " + state);
                // Only the connected and disconnected audio states notify the listener;
                // intermediate states such as connecting are logged and ignored. A missing extra
                // reads as 0, which matches neither state and falls through to the logging branch.
                if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                    KitLog.debug(TAG, "ScoState: Headset audio connected time is {}",
                            System.currentTimeMillis());
                    if (mAudioManager == null) {
                        KitLog.error(TAG, "get audioManager fail");
                        return;
                    }
                    // Below API 31, the audio route is also switched to SCO before success is
                    // reported.
                    if (Build.VERSION.SDK_INT < ANDROID_S_API_LEVEL) {
                        mAudioManager.setBluetoothScoOn(true);
                    }
                    notifyScoResult(true);
                } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                    notifyScoResult(false);
                } else {
                    KitLog.debug(TAG, "sco connecting");
                }
            } else {
                KitLog.warn(TAG, "action is error");
            }
        }
    };

    private void notifyScoResult(boolean isScoSuccess) {
        // Reads the field once into a local, so the null check and the call use the same listener;
        // nothing happens when no listener is set.
        HeadsetListener listener = mHeadsetListener;
        if (listener != null) {
            listener.onNotifyHeadsetScoStateChanged(isScoSuccess);
        }
    }

    private void registerBluetoothStateReceiver(Context context) {
        KitLog.debug(TAG, "registerBluetoothStateReceiver()");
        IntentFilter dynamicFilter = new IntentFilter();
        dynamicFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        dynamicFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        context.registerReceiver(mHeadsetBroadcastReceiver, dynamicFilter);
    }

    /**
     * Connect audio sco
     */
    public void connectAudioSco() {
        AudioManager audioManager = mAudioManager;
        if (audioManager == null) {
            KitLog.error(TAG, "get audioManager fail");
            return;
        }
        // When SCO is already on, success is reported at once. Otherwise startBluetoothSco runs
        // and the result arrives asynchronously through the receiver's audio state handling.
        if (!audioManager.isBluetoothScoOn()) {
            KitLog.info(TAG, "[connectAudioSco] start bluetooth sco");
            mAudioManager.startBluetoothSco();
        } else {
            KitLog.info(TAG, "[connectAudioSco] sco is connected");
            notifyScoResult(true);
        }
    }

    /**
     * Init blue tooth headset
     *
     * @param context context
     */
    public void initBlueToothHeadset(Context context) {
        KitLog.info(TAG, "init bluetooth headset time is " + System.currentTimeMillis());
        // A request is issued only when none is pending: the flag set here is cleared by either
        // profile callback, so repeat calls before then only log a warning. With no adapter, the
        // flag stays false and nothing is requested.
        if (!mIsHeadsetConnecting) {
            if (mAdapter != null) {
                mIsHeadsetConnecting = true;

                mAdapter.getProfileProxy(context, mBlueHeadsetListener, BluetoothProfile.HEADSET);
            }
        } else {
            KitLog.warn(TAG, "already connecting no need to connect");
        }
    }

    /**
     * isA2dpConnected
     *
     * @return isA2dpConnected
     */
    public boolean isA2dpConnected() {
        // Uses the default adapter rather than mAdapter, and returns false without querying when
        // the Bluetooth permission is missing.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            KitLog.error(TAG, "isA2dpConnected bluetoothAdapter null");
            return false;
        }
        if (!hasBluetoothPermission()) {
            KitLog.warn(TAG, "no bluetooth permission");
            return false;
        }
        int state = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        KitLog.debug(TAG, "isA2dpConnected a2dp state: " +  state);
        return state == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * BT是否处于链接状态
     *
     * @return boolean
     */
    public boolean isBluetoothConnected() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            KitLog.error(TAG, "isBluetoothConnected bluetoothAdapter null");
            return false;
        }
        if (!hasBluetoothPermission()) {
            KitLog.warn(TAG, "no bluetooth permission");
            return false;
        }
        int a2dpState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        int headSetState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        KitLog.debug(TAG, "isBluetoothConnected a2dp state: " + a2dpState + ", headset state: " + headSetState);
        // Returns true if either A2DP or HEADSET reports STATE_CONNECTED; for example, a
        // media-only headphone with A2DP connected and HEADSET disconnected counts as connected.
        return a2dpState == BluetoothProfile.STATE_CONNECTED || headSetState == BluetoothProfile.STATE_CONNECTED;
    }


    /**
     * 通过audioManager获取是否连接蓝牙设备
     * @return true or false
     */
    public boolean isBtConnectedByAudioMgr() {
        if (mAudioManager == null) {
            KitLog.warn(TAG, "isBtConnectedByAudioMgr mAudioManager is null");
            return false;
        }

        // Scans all input and output devices; the first A2DP or SCO device found returns true, and
        // null entries are skipped.
        AudioDeviceInfo[] audioDeviceInfos = mAudioManager.getDevices(AudioManager.GET_DEVICES_ALL);
        for (AudioDeviceInfo audioDeviceInfo : audioDeviceInfos) {
            if (audioDeviceInfo != null) {
                int type = audioDeviceInfo.getType();
                if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 返回是否链接音频链路
     *
     * @return 是否链接音频链路
     */
    public boolean isScoConnected() {
        AudioManager audioManager = mAudioManager;
        if (audioManager == null) {
            KitLog.error(TAG, "get audioManager fail");
            return false;
        }
        // Reports the AudioManager's SCO flag, not the state of the headset proxy.
        return audioManager.isBluetoothScoOn();
    }

    private static class HeadsetScoManagerHolder {
        private static final HeadsetScoManager INSTANCE = new HeadsetScoManager();
    }

}
