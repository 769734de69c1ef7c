/*
 * Decides whether call notifications and the calling prompt are hidden or shown again during a
 * phone call. The decision depends on three things: whether the car supports a virtual modem,
 * whether the HFP Bluetooth link to the current device is up, and whether voice and capsule UI is
 * enabled. Call events arrive through the phone-state listener methods, HFP changes through a
 * broadcast receiver, and ability changes through notifyVirtualModemChange. Each path updates the
 * shared atomic flags and then recomputes visibility, and notification changes are forwarded to
 * every registered IEvleBex listener. The singleton reacts only after init(), and
 * destroyInstance() undoes that registration.
 */
package app.evlebex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import app.cardata.CarDataChannelManager;
import app.ixnotro.CallingPromptController;
import app.vallavia.PhoneStateController;
import app.exception.CarChannelNotFoundException;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.evlebex.interfaces.IEvleBex;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.systemui.dock.DockPhoneStateManager;

import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class EvleBexController implements OnPhoneStateChangedListener {
    private static EvleBexController instance;
    /**
     * Holds the last notification decision: hideCallNotification sets it true and
     * reshowCallNotification sets it false.
     */
    private AtomicBoolean callNotificationHidden = new AtomicBoolean(false);
    /**
     * Set true when updateCallingPromptVisibility removes the prompt, and false when it does not.
     */
    private AtomicBoolean callingPromptShown = new AtomicBoolean(false);
    /**
     * Acts only when the device extra's address equals the current device's hashed device name.
     * HFP connection changes are handled only while the virtual modem is unsupported, so with a
     * virtual modem hfpConnected is not updated from broadcasts.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn("EvleBexController: ", "intent is invalid");
                return;
            }
            String action = intent.getAction();
            DraleRiaLog.info("EvleBexController: ", "bluetooth state action: " + action);
            Optional optional = IntentWrapperUtils.getParcelableExtra(intent, "android.bluetooth.device.extra.DEVICE");
            if (optional.isPresent()) {
                BluetoothDevice device = (BluetoothDevice) optional.get();
                DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
                if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getHashedDeviceName())) {
                    DraleRiaLog.warn("EvleBexController: ", "current connected device is null or invalid");
                } else if (TextUtils.equals(device.getAddress(), deviceInfo.getHashedDeviceName())) {
                    if (EvleBexController.this.virtualModemSupported.get()) {
                        DraleRiaLog.info("EvleBexController: ", "virtual modem is supported");
                    } else {
                        if (TextUtils.equals(action, "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
                            EvleBexController.this.handleHfpStateChange(intent);
                        }
                    }
                } else {
                    DraleRiaLog.info("EvleBexController: ", "not current connected device");
                }
            } else {
                DraleRiaLog.warn("EvleBexController: ", "bluetooth device is null");
            }
        }
    };
    /**
     * 0 after onHangup, 1 after onCallRing, 2 after onCallHook. handleHfpStateChange leaves the
     * notification alone while this is 2.
     */
    private int callState = 0;
    /**
     * Listener loops iterate a snapshot, so they may run while listeners are added or removed.
     * Nulls are never added but are still skipped.
     */
    private CopyOnWriteArrayList<IEvleBex> callListeners = new CopyOnWriteArrayList();
    private AtomicBoolean hfpConnected = new AtomicBoolean(false);
    private AtomicBoolean inCall = new AtomicBoolean(false);
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private AtomicBoolean receiverRegistered = new AtomicBoolean(false);
    private AtomicBoolean virtualModemSupported = new AtomicBoolean(false);
    /**
     * Defaults to true, so the hide condition (in call, HFP up, capsule disabled) cannot hold
     * until init or a change notice clears it.
     */
    private AtomicBoolean voiceCapsuleEnabled = new AtomicBoolean(true);

    private EvleBexController() {
    }

    /**
     * Hides only when all three conditions hold. For example, inCall=true, hfp=true, capsule=false
     * hides the notification, while capsule=true reshows it with inCall=true. With a virtual modem
     * nothing changes.
     */
    private void updateCallNotificationVisibility(boolean inCall) {
        DraleRiaLog.info("EvleBexController: ", "changeCallNotificationVisibility, is in call:" + inCall + ",hfp state:" + this.hfpConnected.get() + ",virtual Modem:" + this.virtualModemSupported.get());
        if (this.virtualModemSupported.get()) {
            return;
        }
        if (inCall && this.hfpConnected.get() && !this.voiceCapsuleEnabled.get()) {
            hideCallNotification();
        } else {
            reshowCallNotification(inCall);
        }
    }

    /**
     * Uses the same three-part condition as the notification. When the condition fails, the flag
     * is cleared, and the dock is asked to show the prompt again only during a call, so after
     * hangup no prompt comes back.
     */
    private void updateCallingPromptVisibility(boolean inCall) {
        DraleRiaLog.info("EvleBexController: ", "changeCallingPromptVisibility, is in call: " + inCall + ", hfp state: " + this.hfpConnected.get() + ", virtual Modem: " + this.virtualModemSupported.get());
        if (this.virtualModemSupported.get()) {
            return;
        }
        if (inCall && this.hfpConnected.get() && !this.voiceCapsuleEnabled.get()) {
            this.callingPromptShown.set(true);
            CallingPromptController.getInstance().removePrompt();
            return;
        }
        this.callingPromptShown.set(false);
        if (inCall) {
            DockPhoneStateManager.getInstance().showCallingPromptAgain();
        }
    }

    /**
     * The instance is created under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized EvleBexController getInstance() {
        EvleBexController evleBexController;
        synchronized (EvleBexController.class) {
            if (instance == null) {
                instance = new EvleBexController();
            }
            evleBexController = instance;
        }
        return evleBexController;
    }

    /**
     * 2 and 0 are the Android profile connected and disconnected states. Any other value,
     * including -1 for a missing extra, leaves hfpConnected unchanged. The prompt is always
     * recomputed, but the notification is skipped while callState is 2.
     */
    private void handleHfpStateChange(Intent intent) {
        int state = IntentWrapperUtils.getIntExtra(intent, "android.bluetooth.profile.extra.STATE", -1);
        DraleRiaLog.info("EvleBexController: ", "current hfp state: " + state);
        if (state == 2) {
            this.hfpConnected.set(true);
        }
        if (state == 0) {
            this.hfpConnected.set(false);
        }
        updateCallingPromptVisibility(this.inCall.get());
        if (2 == this.callState) {
            DraleRiaLog.info("EvleBexController: ", " onCallHook, notification no need change");
            return;
        }
        updateCallNotificationVisibility(this.inCall.get());
    }

    /**
     * The flag is set before listeners are notified, so isCallNotificationHidden reflects the
     * decision even when no listener is registered.
     */
    private void hideCallNotification() {
        this.callNotificationHidden.set(true);
        DraleRiaLog.info("EvleBexController: ", "hideCallNotification");
        Iterator it = this.callListeners.iterator();
        while (it.hasNext()) {
            IEvleBex listener = (IEvleBex) it.next();
            if (listener == null) {
                DraleRiaLog.warn("EvleBexController: ", "hideHiCallNotification, listener is null");
            } else {
                listener.hideCallNotification();
            }
        }
    }

    /**
     * Returns true only when the adapter is on and one of its connected bonded devices has an
     * address equal to the current device's hashed name. A missing or disabled adapter, no current
     * device, or an empty name all give false.
     */
    public static boolean isCarBluetoothConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            Set<BluetoothDevice> boundedDevices = adapter.getBondedDevices();
            Set devices = ConnectionManager.getInstance().getBluetoothManager().getConnectedDevices(boundedDevices);
            DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
            if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getHashedDeviceName())) {
                DraleRiaLog.warn("EvleBexController: ", "device or mac is null");
                return false;
            }
            Iterator it = devices.iterator();
            while (it.hasNext()) {
                BluetoothDevice device = (BluetoothDevice) it.next();
                if (device == null) {
                    DraleRiaLog.warn("EvleBexController: ", "bluetooth device is null");
                } else if (TextUtils.equals(device.getAddress(), deviceInfo.getHashedDeviceName())) {
                    DraleRiaLog.info("EvleBexController: ", "car bluetooth is connected");
                    return true;
                }
            }
            DraleRiaLog.info("EvleBexController: ", "car bluetooth is disconnected");
            return false;
        }
        return false;
    }

    /**
     * The flag ensures repeated calls register the receiver only once. The filter accepts only HFP
     * connection-state changes.
     */
    private void registerBluetoothReceiver() {
        if (this.receiverRegistered.get()) {
            DraleRiaLog.info("EvleBexController: ", "bluetooth receiver has registered");
            return;
        }
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        CarApplication.getAppContext().registerReceiver(this.bluetoothReceiver, ifilter);
        this.receiverRegistered.set(true);
    }

    /**
     * The receiver is unregistered only if the flag shows it was registered, because Android
     * rejects unregistering an unknown receiver.
     */
    private void releaseResources() {
        DraleRiaLog.info("EvleBexController: ", "release");
        this.callListeners.clear();
        PhoneStateController.getInstance().removePhoneStateListener(this);
        if (this.receiverRegistered.get()) {
            CarApplication.getAppContext().unregisterReceiver(this.bluetoothReceiver);
            this.receiverRegistered.set(false);
        }
    }

    /**
     * Once released, the instance is dropped, so the next getInstance builds a fresh one with
     * default flags that must be init()-ed again.
     */
    public static synchronized void destroyInstance() {
        synchronized (EvleBexController.class) {
            if (instance != null) {
                instance.releaseResources();
                instance = null;
            }
        }
    }

    private void reshowCallNotification(boolean inCall) {
        this.callNotificationHidden.set(false);
        DraleRiaLog.info("EvleBexController: ", "reshowCallNotification");
        Iterator it = this.callListeners.iterator();
        while (it.hasNext()) {
            IEvleBex listener = (IEvleBex) it.next();
            if (listener == null) {
                DraleRiaLog.warn("EvleBexController: ", "reshowHiCallNotification, listener is null");
            } else {
                listener.reshowCallNotification(inCall);
            }
        }
    }

    /**
     * Runs once per instance. If the car data channel is missing, both virtual modem and voice
     * capsule are set true, so later call and HFP events change no visibility until
     * notifyVirtualModemChange says otherwise. hfpConnected keeps its prior value in that case,
     * and the listener and receiver are registered either way.
     */
    public synchronized void init() {
        DraleRiaLog.info("EvleBexController: ", "init");
        if (this.initialized.get()) {
            DraleRiaLog.warn("EvleBexController: ", "has been initialized");
            return;
        }
        try {
            IEvleBex captureEvleBex = CarDataChannelManager.getInstance().getEvleBex();
            this.virtualModemSupported.set(captureEvleBex.isSupportVirtualModem());
            this.voiceCapsuleEnabled.set(captureEvleBex.isEnableVoiceAndCapsule());
            DraleRiaLog.info("EvleBexController: ", "read south data, support virtual modem:  " + captureEvleBex.isSupportVirtualModem());
            // Seeds the HFP state so that isVoiceCallActive has a value before the first broadcast
            // or call event.
            this.hfpConnected.set(isCarBluetoothConnected());
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error("EvleBexController: ", "read south data error");
            this.virtualModemSupported.set(true);
            this.voiceCapsuleEnabled.set(true);
        }
        PhoneStateController.getInstance().addPhoneStateListener(this);
        registerBluetoothReceiver();
        this.initialized.set(true);
    }

    /**
     * Both values are stored, but visibility is recomputed only when the virtual modem ability
     * flips. A change to the capsule flag alone takes effect at the next call or HFP event.
     */
    public void notifyVirtualModemChange(boolean isSupportVirtualModem, boolean isEnableVoiceAndCapsule) {
        boolean old = this.virtualModemSupported.get();
        DraleRiaLog.info("EvleBexController: ", "notifyVirtualModemChange, oldAbility: " + old + " ,new: " + isSupportVirtualModem);
        this.virtualModemSupported.set(isSupportVirtualModem);
        this.voiceCapsuleEnabled.set(isEnableVoiceAndCapsule);
        if (old != isSupportVirtualModem) {
            updateCallingPromptVisibility(this.inCall.get());
            updateCallNotificationVisibility(this.inCall.get());
        }
    }

    /**
     * Null and already-registered listeners are ignored, so each listener gets each update only
     * once.
     */
    public void registerEvleBexListener(IEvleBex listener) {
        DraleRiaLog.info("EvleBexController: ", "registerEvleBexListener");
        if (listener == null) {
            DraleRiaLog.warn("EvleBexController: ", "listener is null");
        } else if (this.callListeners.contains(listener)) {
            DraleRiaLog.info("EvleBexController: ", "listener is already exist");
        } else {
            this.callListeners.add(listener);
        }
    }

    @Override
    public void onCallHook() {
        DraleRiaLog.info("EvleBexController: ", "onCallHook");
        this.inCall.set(true);
        this.callState = 2;
        // Each call event re-reads the Bluetooth connection instead of relying on the last
        // broadcast.
        this.hfpConnected.set(isCarBluetoothConnected());
        if (!this.virtualModemSupported.get()) {
            hideCallNotification();
            updateCallingPromptVisibility(this.inCall.get());
        }
    }

    @Override
    public void onCallRing() {
        DraleRiaLog.info("EvleBexController: ", "onCallRing");
        this.inCall.set(true);
        this.callState = 1;
        this.hfpConnected.set(isCarBluetoothConnected());
        if (!this.virtualModemSupported.get()) {
            updateCallNotificationVisibility(this.inCall.get());
            updateCallingPromptVisibility(this.inCall.get());
        }
    }

    @Override
    public void onHangup() {
        DraleRiaLog.info("EvleBexController: ", "onHangup");
        this.inCall.set(false);
        this.callState = 0;
        this.hfpConnected.set(isCarBluetoothConnected());
        if (!this.virtualModemSupported.get()) {
            reshowCallNotification(this.inCall.get());
            updateCallingPromptVisibility(this.inCall.get());
        }
    }

    /**
     * Removing an unknown or null listener only logs.
     */
    public void unregisterEvleBexListener(IEvleBex listener) {
        DraleRiaLog.info("EvleBexController: ", "unregisterEvleBexListener");
        if (this.callListeners.contains(listener)) {
            this.callListeners.remove(listener);
        } else {
            DraleRiaLog.info("EvleBexController: ", "listener is not exist");
        }
    }

    /**
     * Uses the same HFP and capsule test as the hide condition, without the in-call check.
     */
    public boolean isVoiceCallActive() {
        return this.hfpConnected.get() && !this.voiceCapsuleEnabled.get();
    }

    public boolean isCallNotificationHidden() {
        return this.callNotificationHidden.get();
    }

    public boolean isCallingPromptShown() {
        return this.callingPromptShown.get();
    }

    public boolean isCallNotificationVisible() {
        return !this.callNotificationHidden.get();
    }
}
