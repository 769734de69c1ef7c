/*
 * Switches the phone's audio output between car, phone, phone speaker and Bluetooth when the
 * in-car state changes, when a notification broadcast asks for a switch, and when a Bluetooth A2DP
 * or headset link drops. Construction reads the car-type and stream-policy flags, may seed the
 * device type held by AudioChangeController, subscribes to state changes, starts one handler
 * thread and then registers three broadcast receivers. Every event is posted to that one handler,
 * so state changes, notification clicks and disconnects run one at a time in arrival order. All
 * paths read and rewrite the device type stored in AudioChangeController and then call
 * connectCurrentDevice. release unregisters everything, reactivates A2DP when the stored type is
 * Bluetooth, and stops the thread.
 */
package audio.sensing;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.android.media.AudioManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.audio.AudioDeviceType;
import com.huawei.draleria.common.audio.change.AudioChangeController;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.spatialaware.SolvoToStateChangeListener;
import com.huawei.draleria.mdmp.spatialaware.SolvoToStateType;

import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import java.util.Optional;

import app.audio.AudioController;
import app.audio.AudioHelper;
import app.audio.AudioStreamPolicyControl;
import app.report2.SensingReporter;
import solvoto.SolvoToManager;
import solvoto.SolvoToStateNotifier;
import com.huawei.hicar.common.CommonUtil;

/**
 * Audio change sensing manager.
 * Handle notification change audio device.
 * Handle Bluetooth change event.
 * Handle leave sensing change audio device.
 *
 */
public class AudioChangeManager implements SolvoToStateChangeListener {
    private A2dpStateReceiver a2dpReceiver;
    private HeadsetStateReceiver headsetReceiver;
    private ChangeAudioDeviceReceiver notificationReceiver;
    /**
     * Holds the counterpart of the controller's stored device type, recomputed by
     * updateCurrentAudioDevice on each state change; starts as DEVICE_CAR.
     */
    private AudioDeviceType currentAudioDevice;
    /**
     * Last state handled; onNotificationClick reads it to decide whether tips text is sent, and it
     * is null until the first state change arrives.
     */
    private SolvoToStateType sensingState;
    private HandlerThread handlerThread;
    /**
     * Time in milliseconds of the last accepted notification click, used for the 1000 ms debounce.
     */
    private long lastSwitchTime = 0;
    /**
     * Empty until initState fills it and again after release; the state listener and all three
     * receivers drop their events while it is empty.
     */
    private Optional<Handler> handler = Optional.empty();
    /**
     * Both flags are read once in initState; the speaker/Bluetooth policy paths need both to be
     * true.
     */
    private boolean isCarVision = false;
    private boolean isSupportPolicy = false;

    /**
     * initState runs before registerReceivers so the handler exists by the time any receiver
     * fires; receivers drop events while the handler is empty.
     */
    public AudioChangeManager() {
        this.currentAudioDevice = AudioDeviceType.DEVICE_CAR;
        initState();
        registerReceivers();
    }

    /**
     * Returns the existing handler if one is present; otherwise starts a new thread and binds a
     * Handler to its looper. If the looper is null the thread is left running but an empty
     * Optional is returned, so every event is ignored.
     */
    private Optional<Handler> obtainHandler() {
        if (this.handler.isPresent()) {
            return this.handler;
        }
        this.handlerThread = new HandlerThread("ChangeAudioHandle", 10);
        this.handlerThread.start();
        Looper looper = this.handlerThread.getLooper();
        if (looper == null) {
            return Optional.empty();
        }
        return Optional.of(new Handler(looper));
    }

    private boolean isAudioSwitchPolicyActive() {
        DraleRiaLog.info("-AudioChangeManager:solvoTo ", "mIsSupportPolicy = " + this.isSupportPolicy
                + ",mIsCarTypeAreVision = " + this.isCarVision);
        // Logs both flags on every call; true only when the stream policy is supported and the
        // car-type check passed.
        return this.isSupportPolicy && this.isCarVision;
    }

    private void initState() {
        this.isCarVision = CommonUtil.isCarType3();
        this.isSupportPolicy = AudioStreamPolicyControl.getInstance().syncStreamPolicy();
        // Seeding is skipped when the media controller is installed, which leaves the stored
        // device type untouched.
        if (!AudioHelper.isMediaControllerInstalled()) {
            DraleRiaLog.info("-AudioChangeManager:solvoTo ", ",mCarTypeIsVision = " + this.isCarVision
                    + ",has connect a2dp device = " + AudioChangeController.getInstance().hasConnectedBluetoothDevice()
                    + "mIsSupportPolicy = " + this.isSupportPolicy);
            // Example: car type true with a Bluetooth device connected stores PHONE_SPEAKER when
            // the policy is supported and CAR otherwise; any other case stores PHONE.
            if (this.isCarVision && AudioChangeController.getInstance().hasConnectedBluetoothDevice()) {
                AudioChangeController.getInstance().setAudioDeviceType(
                        this.isSupportPolicy ? AudioDeviceType.DEVICE_PHONE_SPEAKER : AudioDeviceType.DEVICE_CAR);
            } else {
                AudioChangeController.getInstance().setAudioDeviceType(AudioDeviceType.DEVICE_PHONE);
            }
            AudioChangeController.getInstance().connectCurrentDevice();
        }
        // The listener is added before the handler exists. solvoToStateChange ignores events
        // until the handler is present.
        SolvoToStateNotifier.getInstance().addListener(this);
        this.handler = obtainHandler();
    }

    private void registerReceivers() {
        // Each receiver is registered only while its field is null, so a repeat call adds no
        // duplicates; release sets the fields back to null.
        if (this.notificationReceiver == null) {
            this.notificationReceiver = new ChangeAudioDeviceReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.huawei.draleria.CHANGER_AUDIO_DEVICE");
            // Only senders holding the named permission can deliver this action to the receiver.
            CarApplication.getAppContext().registerReceiver(this.notificationReceiver, intentFilter,
                    "com.huawei.draleria.DRALERIA_NOTIFICATION_PERMISSION", null);
        }
        if (this.a2dpReceiver == null) {
            this.a2dpReceiver = new A2dpStateReceiver();
            IntentFilter a2dpIntentFilter = new IntentFilter();
            a2dpIntentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
            CarApplication.getAppContext().registerReceiver(this.a2dpReceiver, a2dpIntentFilter);
        }
        if (this.headsetReceiver == null) {
            this.headsetReceiver = new HeadsetStateReceiver();
            IntentFilter headsetFilter = new IntentFilter();
            headsetFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            CarApplication.getAppContext().registerReceiver(this.headsetReceiver, headsetFilter);
        }
    }

    private boolean isMusicActive2() {
        Object systemService = CarApplication.getAppContext().getSystemService("audio");
        if (!(systemService instanceof AudioManager)) {
            DraleRiaLog.warn("-AudioChangeManager:solvoTo ", "get audio service error! is not audio manager");
            return false;
        }
        return ((AudioManager) systemService).isMusicActive();
    }

    /**
     * Runs on the handler thread. updateCurrentAudioDevice must run first because both branches
     * below read currentAudioDevice.
     */
    private void handleSolvoToChange(SolvoToStateType sensingState) {
        this.sensingState = sensingState;
        updateCurrentAudioDevice();
        DraleRiaLog.info("-AudioChangeManager:solvoTo ", "isA2dpConnected = "
                + AudioChangeController.getInstance().hasConnectedBluetoothDevice() + ",isInCar = " + sensingState);
        DraleRiaLog.info("-AudioChangeManager:solvoTo ", "mCurrentAudioDevice = " + this.currentAudioDevice.getValue());
        // Example: with the policy active and a stored type of PHONE_SPEAKER, the counterpart is
        // BLUETOOTH and the speaker/Bluetooth path runs; a stored CAR gives PHONE and the
        // car/phone path runs.
        if (isAudioSwitchPolicyActive()) {
            if (this.currentAudioDevice == AudioDeviceType.DEVICE_BLUETOOTH
                    || this.currentAudioDevice == AudioDeviceType.DEVICE_PHONE_SPEAKER) {
                switchSpeakerOrBluetooth(sensingState);
            } else {
                switchCarOrPhoneAudio(sensingState);
            }
        } else {
            switchCarOrPhoneAudio(sensingState);
        }
        // Runs for every state, after the chosen branch may have changed the stored type.
        AudioChangeController.getInstance().connectCurrentDevice();
    }

    /**
     * True forces Bluetooth and yields BLUETOOTH. False tries to activate the A2DP device,
     * yielding PHONE_SPEAKER on success, or clears it and yields PHONE on failure. The broadcast
     * gets the inverse flag and the tips text gets the same flag, whatever device results.
     */
    private AudioDeviceType switchAudioDeviceForState(boolean shouldSwitchToBluetooth) {
        AudioDeviceType newAudioDeviceType;
        if (shouldSwitchToBluetooth) {
            AudioManagerEx.setForceUse(9, 2);
            newAudioDeviceType = AudioDeviceType.DEVICE_BLUETOOTH;
        } else {
            AudioManagerEx.setForceUse(9, 8);
            if (AudioHelper.activateA2dpDevice()) {
                newAudioDeviceType = AudioDeviceType.DEVICE_PHONE_SPEAKER;
                // With policy support, this path does not send the all-audio-to-mobile
                // notification.
                if (!this.isSupportPolicy) {
                    AudioChangeController.getInstance().notifyChangeAllAudioToMobile(true);
                }
            } else {
                AudioChangeController.getInstance().clearA2dpDevice();
                newAudioDeviceType = AudioDeviceType.DEVICE_PHONE;
                AudioChangeController.getInstance().notifyChangeAllAudioToMobile(false);
            }
        }
        AudioController.getInstance().sendChosenDeviceBroadcast(!shouldSwitchToBluetooth);
        SolvoToManager.getInstance().sendChangeTipsText(shouldSwitchToBluetooth);
        return newAudioDeviceType;
    }

    /**
     * Runs on the handler thread and acts only when the disconnected device's address equals the
     * held A2DP device's address.
     */
    private void onA2dpDeviceDisconnect(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            DraleRiaLog.warn("-AudioChangeManager:solvoTo ", "onA2dpDeviceDisconnect device is null");
            return;
        }
        AudioDeviceInfo a2dpDevice = AudioChangeController.getInstance().getA2dpDevice();
        if (a2dpDevice == null) {
            DraleRiaLog.warn("-AudioChangeManager:solvoTo ", "bluetooth device or connect a2dp device is null");
            return;
        }
        if (!TextUtils.equals(bluetoothDevice.getAddress(), a2dpDevice.getAddress())) {
            DraleRiaLog.info("-AudioChangeManager:solvoTo ", "disconnect bluetooth not cash connect a2dp device");
            return;
        }
        DraleRiaLog.info("-AudioChangeManager:solvoTo ", "disconnect bluetooth is connect a2dp device");
        AudioChangeController.getInstance().clearA2dpDevice();
        // Checked after clearing, so it reflects any other Bluetooth device still connected: true
        // stores PHONE_SPEAKER and false stores PHONE.
        boolean connected = AudioChangeController.getInstance().hasConnectedBluetoothDevice();
        if (this.isSupportPolicy && this.isCarVision) {
            AudioChangeController.getInstance().notifyChangeAllAudioToMobile(connected);
            AudioChangeController.getInstance().setAudioDeviceType(connected ? AudioDeviceType.DEVICE_PHONE_SPEAKER
                    : AudioDeviceType.DEVICE_PHONE);
            SolvoToManager.getInstance().sendChangeTipsText(false);
        }
        // Runs for every matching disconnect, whether or not the policy branch changed the type.
        AudioChangeController.getInstance().connectCurrentDevice();
    }

    /**
     * Maps the stored type to a new one and connects it: PHONE becomes CAR, BLUETOOTH becomes
     * PHONE_SPEAKER or PHONE through switchAudioDeviceForState, PHONE_SPEAKER becomes BLUETOOTH,
     * and any other type becomes PHONE.
     */
    private void onNotificationClick() {
        if (ConnectionManager.getInstance().getCurrentDevice() == null) {
            return;
        }
        if (CarApplication.getAppContext() == null) {
            return;
        }
        // Example: a click accepted at 5000 ms makes a click at 5600 ms return here.
        // lastSwitchTime changes only on accepted clicks, so a click at 6100 ms is accepted.
        if (System.currentTimeMillis() - this.lastSwitchTime < 1000) {
            return;
        }
        this.lastSwitchTime = System.currentTimeMillis();
        AudioDeviceType shouldSwitchStatus = AudioChangeController.getInstance().getAudioDeviceType();
        DraleRiaLog.info("-AudioChangeManager:solvoTo ", "onNotificationClickChanges mShouldSwitchStatus = "
                + shouldSwitchStatus.getValue());
        SensingReporter.reportDeviceType(shouldSwitchStatus.getValue());
        AudioDeviceType newAudioDeviceType = AudioDeviceType.DEVICE_PHONE;
        if (shouldSwitchStatus == AudioDeviceType.DEVICE_PHONE) {
            AudioChangeController.getInstance().notifyChangeAllAudioToMobile(true);
            newAudioDeviceType = AudioDeviceType.DEVICE_CAR;
            // Tips text is sent only when the last handled state was OUT_CAR.
            if (this.sensingState == SolvoToStateType.OUT_CAR) {
                SolvoToManager.getInstance().sendChangeTipsText(true);
            }
        } else if (shouldSwitchStatus == AudioDeviceType.DEVICE_BLUETOOTH) {
            newAudioDeviceType = switchAudioDeviceForState(false);
        } else if (shouldSwitchStatus == AudioDeviceType.DEVICE_PHONE_SPEAKER) {
            // The A2DP device is refreshed before Bluetooth is forced.
            AudioController.getInstance().refreshA2dpDevice();
            newAudioDeviceType = switchAudioDeviceForState(true);
        } else {
            AudioChangeController.getInstance().notifyChangeAllAudioToMobile(false);
            if (this.sensingState == SolvoToStateType.OUT_CAR) {
                SolvoToManager.getInstance().sendChangeTipsText(false);
            }
        }
        AudioChangeController.getInstance().setAudioDeviceType(newAudioDeviceType);
        AudioChangeController.getInstance().connectCurrentDevice();
    }

    /**
     * Swaps BLUETOOTH and PHONE_SPEAKER and maps PHONE to CAR; any other stored value, CAR
     * included, maps to PHONE.
     */
    private void updateCurrentAudioDevice() {
        AudioDeviceType shouldSwitchStatus = AudioChangeController.getInstance().getAudioDeviceType();
        if (shouldSwitchStatus == AudioDeviceType.DEVICE_BLUETOOTH) {
            this.currentAudioDevice = AudioDeviceType.DEVICE_PHONE_SPEAKER;
        } else if (shouldSwitchStatus == AudioDeviceType.DEVICE_PHONE_SPEAKER) {
            this.currentAudioDevice = AudioDeviceType.DEVICE_BLUETOOTH;
        } else if (shouldSwitchStatus == AudioDeviceType.DEVICE_PHONE) {
            this.currentAudioDevice = AudioDeviceType.DEVICE_CAR;
        } else {
            this.currentAudioDevice = AudioDeviceType.DEVICE_PHONE;
        }
        DraleRiaLog.info("-AudioChangeManager:solvoTo ", "mCurrentAudioDevice = " + this.currentAudioDevice.getValue());
    }

    /**
     * Reached only with the policy active. IN_CAR always closes the activity and stores
     * PHONE_SPEAKER; when the counterpart is PHONE_SPEAKER, the A2DP device is first reactivated
     * and broadcast.
     */
    private void switchSpeakerOrBluetooth(SolvoToStateType sensingState) {
        if (sensingState == SolvoToStateType.IN_CAR) {
            if (this.currentAudioDevice == AudioDeviceType.DEVICE_PHONE_SPEAKER) {
                AudioManagerEx.setForceUse(9, 8);
                AudioHelper.activateA2dpDevice();
                AudioController.getInstance().sendChosenDeviceBroadcast(true);
            }
            SolvoToManager.getInstance().closeSolvoToActivity();
            AudioChangeController.getInstance().setAudioDeviceType(AudioDeviceType.DEVICE_PHONE_SPEAKER);
            return;
        }
        // Any state other than IN_CAR reaches this point. With no music playing, a BLUETOOTH
        // counterpart is applied at once, and the car activity is shown with false.
        if (!isMusicActive2()) {
            if (this.currentAudioDevice == AudioDeviceType.DEVICE_BLUETOOTH) {
                AudioController.getInstance().refreshA2dpDevice();
                AudioManagerEx.setForceUse(9, 2);
                AudioController.getInstance().sendChosenDeviceBroadcast(false);
                AudioChangeController.getInstance().setAudioDeviceType(AudioDeviceType.DEVICE_BLUETOOTH);
            }
            SolvoToManager.getInstance().showCarActivity(false);
            return;
        }
        // With music playing nothing is switched; the activity gets true unless the counterpart is
        // PHONE_SPEAKER.
        SolvoToManager.getInstance().showCarActivity(this.currentAudioDevice != AudioDeviceType.DEVICE_PHONE_SPEAKER);
    }

    /**
     * Works like the speaker path for car and phone: IN_CAR applies PHONE only when that is the
     * counterpart; with no music playing, CAR is applied when that is the counterpart; with music
     * playing, the activity is shown with true only when the counterpart is CAR.
     */
    private void switchCarOrPhoneAudio(SolvoToStateType sensingState) {
        if (sensingState == SolvoToStateType.IN_CAR) {
            if (this.currentAudioDevice == AudioDeviceType.DEVICE_PHONE) {
                AudioChangeController.getInstance().setAudioDeviceType(AudioDeviceType.DEVICE_PHONE);
                AudioChangeController.getInstance().notifyChangeAllAudioToMobile(false);
            }
            SolvoToManager.getInstance().closeSolvoToActivity();
        } else if (!isMusicActive2()) {
            DraleRiaLog.info("-AudioChangeManager:solvoTo ", "switchCarOrPhoneAudio mCurrentAudioDevice = " + this.currentAudioDevice);
            if (this.currentAudioDevice == AudioDeviceType.DEVICE_CAR) {
                AudioChangeController.getInstance().notifyChangeAllAudioToMobile(true);
                AudioChangeController.getInstance().setAudioDeviceType(AudioDeviceType.DEVICE_CAR);
            }
            SolvoToManager.getInstance().showCarActivity(false);
        } else {
            SolvoToManager.getInstance().showCarActivity(this.currentAudioDevice == AudioDeviceType.DEVICE_CAR);
        }
    }

    @Override
    public void solvoToStateChange(SolvoToStateType sensingState) {
        // A null state is dropped along with events that arrive while there is no handler.
        if (!this.handler.isPresent() || sensingState == null) {
            return;
        }
        // Posting moves the work off the notifier's thread and serialises it with the receiver
        // events.
        this.handler.get().post(() -> {
            handleSolvoToChange(sensingState);
        });
    }

    /**
     * Receivers are unregistered and set to null first, so no new broadcasts reach the handler
     * once it is emptied.
     */
    public void release() {
        if (this.notificationReceiver != null) {
            CarApplication.getAppContext().unregisterReceiver(this.notificationReceiver);
            this.notificationReceiver = null;
        }
        if (this.a2dpReceiver != null) {
            CarApplication.getAppContext().unregisterReceiver(this.a2dpReceiver);
            this.a2dpReceiver = null;
        }
        if (this.headsetReceiver != null) {
            CarApplication.getAppContext().unregisterReceiver(this.headsetReceiver);
            this.headsetReceiver = null;
        }
        // When an A2DP device is held and the stored type is BLUETOOTH, A2DP is reactivated the
        // same way as in switchSpeakerOrBluetooth.
        if (AudioChangeController.getInstance().hasA2dpDevice()) {
            if (AudioChangeController.getInstance().getAudioDeviceType() == AudioDeviceType.DEVICE_BLUETOOTH) {
                AudioManagerEx.setForceUse(9, 8);
                AudioHelper.activateA2dpDevice();
                AudioController.getInstance().sendChosenDeviceBroadcast(true);
            }
        }
        if (this.handler != null && this.handler.isPresent()) {
            // Pending posts are removed before the handler is emptied, so no queued switch runs
            // after release.
            this.handler.get().removeCallbacksAndMessages(null);
        }
        this.handler = Optional.empty();
        if (this.handlerThread != null) {
            this.handlerThread.quitSafely();
            this.handlerThread = null;
        }
        // The listener is removed and the controller released last, after every route that could
        // post work is closed.
        SolvoToStateNotifier.getInstance().removeListener(this);
        AudioChangeController.release();
    }

    /**
     * Sends headset-profile disconnects to AudioController on the handler thread; other states are
     * ignored without a log.
     */
    private class HeadsetStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && handler.isPresent()) {
                String action = intent.getAction();
                // Only the headset connection-state action is handled, matching the registered
                // filter.
                if (!TextUtils.equals(action, "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
                    return;
                }
                Optional<Parcelable> optional = IntentWrapperUtils.getParcelableExtra(intent,
                    "android.bluetooth.device.extra.DEVICE");
                if (!optional.isPresent() || !(optional.get() instanceof BluetoothDevice)) {
                    DraleRiaLog.warn("-AudioChangeManager:solvoTo ", "intent extra invalid");
                    return;
                }
                BluetoothDevice device = (BluetoothDevice) optional.get();
                int state = IntentWrapperUtils.getIntExtra(intent, "android.bluetooth.profile.extra.STATE", 0);
                // State 0 counts as disconnected, and a missing state extra also defaults to 0 and
                // takes this path.
                if (state == 0) {
                    DraleRiaLog.info("-AudioChangeManager:solvoTo ",
                            "HFP_STATE_DISCONNECTED, name = " + CommonUtil.maskNumber(device.getName()));
                    (handler.get()).post(() -> {
                        handleHeadsetDisconnect(device);
                    });
                }
            }
        }

        private void handleHeadsetDisconnect(BluetoothDevice device) {
            AudioController.getInstance().onHfpRealDisconnected(device);
        }
    }

    /**
     * Unlike the headset receiver this one does not check the action, so it depends on its filter;
     * only state 0, which is also the default, posts a disconnect.
     */
    private class A2dpStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !handler.isPresent()) {
                return;
            }
            Optional<Parcelable> optional = IntentWrapperUtils.getParcelableExtra(intent,
                "android.bluetooth.device.extra.DEVICE");
            if (!optional.isPresent() || !(optional.get() instanceof BluetoothDevice)) {
                DraleRiaLog.warn("-AudioChangeManager:solvoTo ", "parcelable date is null or not BluetoothDevice");
                return;
            }
            BluetoothDevice bluetoothDevice = (BluetoothDevice) optional.get();
            int state = IntentWrapperUtils.getIntExtra(intent, "android.bluetooth.profile.extra.STATE", 0);
            if (state == 0) {
                DraleRiaLog.info("-AudioChangeManager:solvoTo ", "STATE_DISCONNECTED,name = " + CommonUtil.maskNumber(bluetoothDevice.getName()));
                (handler.get()).post(() -> {
                    handleA2dpDisconnect(bluetoothDevice);
                });
            } else {
                DraleRiaLog.info("-AudioChangeManager:solvoTo ", "state unknown");
            }
        }

        private void handleA2dpDisconnect(BluetoothDevice bluetoothDevice) {
            onA2dpDeviceDisconnect(bluetoothDevice);
        }
    }

    /**
     * Each matching broadcast posts one onNotificationClick to the handler, where the 1000 ms
     * debounce applies.
     */
    private class ChangeAudioDeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns early unless IntentWrapperUtils.hasAction reports an action, so getAction
            // below is only read after that check.
            if (!IntentWrapperUtils.hasAction(intent)) {
                return;
            }
            DraleRiaLog.info("-AudioChangeManager:solvoTo ", "NotificationChangeAudioDevicesReceiver action = "
                    + intent.getAction());
            if ("com.huawei.draleria.CHANGER_AUDIO_DEVICE".equals(intent.getAction()) && handler.isPresent()) {
                (handler.get()).post(() -> {
                    refreshAudioDevice(AudioChangeManager.this);
                });
            }
        }

        private void refreshAudioDevice(AudioChangeManager controller) {
            controller.onNotificationClick();
        }
    }
}
