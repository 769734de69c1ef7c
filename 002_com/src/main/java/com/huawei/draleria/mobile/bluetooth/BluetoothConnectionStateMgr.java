/*
 * Turns system Bluetooth broadcasts into calls on registered listeners. When the adapter switches
 * on or off, listeners get onSwitchChange. When the adapter switches off, or a device's ACL link
 * drops, they get onBluetoothDisconnect. A single process-wide instance holds the listener list
 * and one broadcast receiver on the application context. The receiver is registered when a
 * listener is added and unregistered once removeCallback leaves the list empty, and an atomic flag
 * makes each of those steps run at most once per transition.
 */
package com.huawei.draleria.mobile.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;

import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 蓝牙开关状态监听器
 *
 */
public class BluetoothConnectionStateMgr {
    private static final String TAG = "BluetoothSwitchStateMgr ";

    /**
     * Both methods have empty default bodies, so a listener overrides only the events it cares
     * about.
     */
    public interface Callback {
        default void onSwitchChange(boolean isOpen) {
        }

        /**
         * 蓝牙断开回调
         *
         * @param address 断开设备的地址，关闭蓝牙开关时为空
         * @param disconnectType 0：设备断开，1：蓝牙开关关闭
         */
        default void onBluetoothDisconnect(String address, int disconnectType) {
        }
    }

    private static BluetoothConnectionStateMgr instance;

    /**
     * The copy-on-write list lets the notify loops iterate over a snapshot, so a listener that
     * removes itself inside a callback, as BluetoothDialogMgr does, does not disturb the loop that
     * is calling it.
     */
    private CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * This flag is true while stateReceiver is registered; getAndSet turns a repeated register or
     * unregister into a no-op instead of a second platform call.
     */
    private AtomicBoolean receiverRegistered = new AtomicBoolean(false);

    private BluetoothConnectionStateMgr() {
    }

    public static synchronized BluetoothConnectionStateMgr getInstance() {
        if (instance == null) {
            instance = new BluetoothConnectionStateMgr();
        }
        return instance;
    }

    private void notifyBluetoothDisconnect(String address, int disconnectType) {
        for (Callback callback : callbacks) {
            if (callback != null) {
                callback.onBluetoothDisconnect(address, disconnectType);
            }
        }
    }

    private void notifySwitchChange(boolean isOpen) {
        for (Callback callback : callbacks) {
            if (callback != null) {
                callback.onSwitchChange(isOpen);
            }
        }
    }

    /**
     * Only STATE_ON and STATE_OFF are acted on; intermediate states such as turning on or turning
     * off match neither check and are dropped.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || !IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(TAG, "context is null or intent is invalid");
                return;
            }
            String action = intent.getAction();
            DraleRiaLog.debug(TAG, "onReceive: " + action);
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    if (IntentWrapperUtils.getIntExtra(intent, BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_ON) {
                        DraleRiaLog.debug(TAG, "connected");
                        notifySwitchChange(true);
                    }
                    // A switch-off sends two notifications in this order: first
                    // onSwitchChange(false), then a disconnect with an empty address and type 1.
                    if (IntentWrapperUtils.getIntExtra(intent, BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_OFF) {
                        DraleRiaLog.debug(TAG, "dis connected");
                        notifySwitchChange(false);
                        notifyBluetoothDisconnect("", 1);
                    }
                    break;
                // An ACL drop is forwarded as type 0 only when the intent carries a device with a
                // non-empty address; otherwise it is silently ignored.
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    DraleRiaLog.debug(TAG, "Bluetooth disconnected");
                    Optional<?> bluetoothDeviceOptional =
                            IntentWrapperUtils.getParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE);
                    if (bluetoothDeviceOptional.isPresent()) {
                        BluetoothDevice bluetoothDevice = (BluetoothDevice) bluetoothDeviceOptional.get();
                        if (!TextUtils.isEmpty(bluetoothDevice.getAddress())) {
                            notifyBluetoothDisconnect(bluetoothDevice.getAddress(), 0);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The receiver is registered before the list check, so re-adding an existing listener still
     * restores the receiver if it was unregistered; contains() keeps duplicates out.
     */
    public void addCallback(Callback callback) {
        if (callback == null) {
            return;
        }
        registerSwitchReceiver();
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * The emptiness check runs even for a null argument, so removeCallback(null) unregisters the
     * receiver when no listeners remain.
     */
    public void removeCallback(Callback callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
        if (callbacks.isEmpty()) {
            unregisterSwitchReceiver();
        }
    }

    /**
     * Registering on the application context keeps the receiver alive independent of any
     * activity's lifetime.
     */
    private void registerSwitchReceiver() {
        if (receiverRegistered.getAndSet(true)) {
            return;
        }
        DraleRiaLog.debug(TAG, "registerSwitchReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        CarApplication.getAppContext().registerReceiver(stateReceiver, intentFilter);
    }

    /**
     * Because this is public, a caller can unregister while listeners remain; they stay in the
     * list but hear nothing until the next addCallback registers the receiver again.
     */
    public void unregisterSwitchReceiver() {
        if (!receiverRegistered.getAndSet(false)) {
            return;
        }
        DraleRiaLog.debug(TAG, "unRegisterSwitchReceiver");
        CarApplication.getAppContext().unregisterReceiver(stateReceiver);
    }
}
