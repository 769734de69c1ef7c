/*
 * Pairs this device with a Bluetooth peer identified by MAC, keeps its HFP link up, and reports
 * adapter power-on to ConnectionManager. startWaitingForPeer opens a pairing session: it registers
 * peerReceiver and arms a 15 s findDeviceTimeout. Either ACTION_FOUND or that timeout reaches
 * createBond, which arms peerTimeout and bonds. Bond-state broadcasts then connect HFP, retry one
 * failed bond, or end the session through unregisterPeerReceiver. cancelBonding runs a separate
 * flow whose listener is resolved by cancelBondingReceiver or a 1 s timer. Atomic flags and the
 * profile proxy fields are shared between broadcast callbacks, background-handler runnables and
 * public callers.
 */
package com.huawei.draleria.mdmp.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.bluetooth.NfcBluetoothDeviceEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.deviceai.R;
import com.huawei.hicar.mdmp.ConnectionManager;

import app.thread.TaskExecutor;

import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * bluetooth manager
 *
 */
public class BluetoothManager {
    /**
     * Milliseconds that cancelBondingTimeout waits after a successful cancelBonding with a
     * listener; if no bond-state broadcast for the MAC arrives within 1000 ms, the listener gets
     * 103.
     */
    private static final int DELAY_TIME = 1000;

    /**
     * Milliseconds (15 s) used both for findDeviceTimeout, armed in startWaitingForPeer, and for
     * peerTimeout, armed in createBond, so discovery and bonding each get the same window.
     */
    private static final int DELAY_TIME_FOR_BLUEZ_DEVICE = 15000;

    private static final String TAG = "BluetoothManager ";

    /**
     * Settings.System key holding a semicolon-separated package list; enableBluetooth appends this
     * app's package to it before enabling the adapter.
     */
    private static final String BT_ALLOWED_PKGS = "bt_allowed_pkgs";

    /**
     * Lets registerSwitchReceiver and unregisterSwitchReceiver test and flip registration in one
     * getAndSet, so switchReceiver is registered at most once and only unregistered when
     * registered.
     */
    private AtomicBoolean isWaitSwitchReceiverRegistered = new AtomicBoolean(false);

    /**
     * True while peerReceiver is registered; registerCancelBondingReceiver only reads it to log
     * that both receivers are active.
     */
    private AtomicBoolean isWaitPeerReceiverRegistered = new AtomicBoolean(false);

    /**
     * True once a bond attempt has started in the current peer session; onBondStateChanged
     * consumes it to decide whether a BOND_NONE result earns a retry.
     */
    private AtomicBoolean isStartCreateBond = new AtomicBoolean(false);

    /**
     * Despite its name, this is set only when a BOND_NONE result is seen, because the getAndSet
     * sits behind the BOND_NONE test; it limits the retry to one per session and is cleared by
     * unregisterPeerReceiver.
     */
    private AtomicBoolean isBonded = new AtomicBoolean(false);

    /**
     * True while cancelBondingReceiver is registered; cancelBondingListener and
     * waitCancelBondingMac are meaningful only while it is set.
     */
    private final AtomicBoolean isCancelBondingRegistered = new AtomicBoolean(false);

    /**
     * Captured once in the constructor; when the device has no adapter it stays null and the
     * public methods return false, an empty set, or do nothing.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * MAC of the peer being paired; peerReceiver drops broadcasts for any other address, and
     * startWaitingForPeer rejects this same MAC while it is set. Cleared by
     * unregisterPeerReceiver.
     */
    private String waitPeerMac;

    /**
     * Address whose bond-state broadcast resolves the pending cancelBonding; cleared together with
     * the listener.
     */
    private String waitCancelBondingMac;

    /**
     * Callback for the pending cancelBonding; after it is called, unregisterCancelBondingReceiver
     * nulls it so neither the receiver nor the timer can call it again.
     */
    private OnCancelBondingListener cancelBondingListener = null;

    /**
     * Live HEADSET proxy set by ProfileServiceListener; null until the service connects and after
     * it disconnects.
     */
    private BluetoothProfile hfpProfile;

    /**
     * Previous HEADSET proxy kept after its service disconnects, so connectHfpIfNeeded still has a
     * proxy to try; cleared on reconnect and in unregisterSwitchReceiver.
     */
    private BluetoothProfile backupHfpProfile;

    /**
     * A2DP proxy read only through getA2dpProfile; null while the service is not connected.
     */
    private BluetoothProfile a2dpProfile;

    /**
     * Receives the outcome of cancelBonding: 101 or 102 from the bond-state broadcast, or 103 from
     * the 1000 ms timer.
     */
    public interface OnCancelBondingListener {
        /**
         * 结果回调
         *
         * @param result 状态信息码
         */
        void onCancelResult(int result);
    }

    /**
     * One instance serves both proxy requests from the constructor; it stores or clears the
     * matching field by profile id and ignores any other id.
     */
    private class ProfileServiceListener implements BluetoothProfile.ServiceListener {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            DraleRiaLog.debug(TAG, "connected to server:" + profile);
            switch (profile) {
                case BluetoothProfile.HEADSET:
                    // A fresh proxy supersedes the backup, so connectHfpIfNeeded uses the live one
                    // from now on.
                    hfpProfile = proxy;
                    backupHfpProfile = null;
                    break;
                case BluetoothProfile.A2DP:
                    a2dpProfile = proxy;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            DraleRiaLog.debug(TAG, "disconnect to server:" + profile);
            switch (profile) {
                case BluetoothProfile.HEADSET:
                    // The old proxy is saved before clearing so HFP connect attempts have a
                    // fallback while the service is down.
                    backupHfpProfile = hfpProfile;
                    hfpProfile = null;
                    break;
                case BluetoothProfile.A2DP:
                    a2dpProfile = null;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both proxies arrive asynchronously, so the profile fields stay null until onServiceConnected
     * runs; calls made right after construction may find no HFP proxy.
     */
    public BluetoothManager() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            ProfileServiceListener profileServiceListener = new ProfileServiceListener();
            bluetoothAdapter.getProfileProxy(CarApplication.getAppContext(), profileServiceListener,
                    BluetoothProfile.HEADSET);
            bluetoothAdapter.getProfileProxy(CarApplication.getAppContext(), profileServiceListener,
                    BluetoothProfile.A2DP);
        }
    }

    /**
     * Calls the headset's disconnect(BluetoothDevice) through reflection; proxies that are not
     * BluetoothHeadset are ignored, and reflection failures are only logged, so the caller gets no
     * result either way.
     */
    private void disconnectHfpProfile(BluetoothDevice bluetoothDevice, BluetoothProfile bluetoothProfile) {
        try {
            if (bluetoothProfile instanceof BluetoothHeadset) {
                Method disConnectMethod =
                        bluetoothProfile.getClass().getMethod("disconnect", BluetoothDevice.class);
                Object invokeObj = disConnectMethod.invoke(bluetoothProfile, bluetoothDevice);
                DraleRiaLog.debug(TAG, "disConnectHfpMethod connect ret:" + invokeObj);
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            DraleRiaLog.error(TAG, "disConnectHfpMethod exception");
        }
    }

    /**
     * Decides which whitelist path addPairWhiteList takes: true when BluetoothAdapterEx exposes
     * addPairWhiteList(String). The lookup runs again on every call rather than being cached.
     */
    private boolean isPairWhiteListSupported() {
        try {
            Class<?> clazz = Class.forName("android.bluetooth.BluetoothAdapterEx");
            Method addPairWhiteListMethod = clazz.getMethod("addPairWhiteList", String.class);
            if (addPairWhiteListMethod != null) {
                return true;
            }
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            DraleRiaLog.error(TAG, "can not get addPairWhiteList method");
            return false;
        }
        return false;
    }

    /**
     * Synchronized on the manager, the same monitor as the receiver's block, so a timeout and a
     * late broadcast can't both reach the listener; whichever runs first unregisters and nulls it.
     * It unregisters even with no listener so the registration is always released.
     */
    private synchronized void onCancelBondingTimeout() {
        if (isCancelBondingRegistered.get() && cancelBondingListener != null) {
            cancelBondingListener.onCancelResult(103);
        }

        unregisterCancelBondingReceiver();
    }

    /**
     * Kept in a field so the same instance is passed to postDelayed and removeCallbacks; a new
     * lambda each time would not match and would not be removed.
     */
    private final Runnable cancelBondingTimeout = () -> onCancelBondingTimeout();

    /**
     * Only a transition to STATE_ON is forwarded to ConnectionManager; other states, and a missing
     * EXTRA_STATE that defaults to STATE_OFF, are ignored.
     */
    private BroadcastReceiver switchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || !IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.debug(TAG, "context is null or intent is invalid");
                return;
            }

            String action = intent.getAction();
            DraleRiaLog.debug(TAG, "onReceive: " + action);
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int currentState = IntentWrapperUtils.getIntExtra(intent, BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.STATE_OFF);
                    if (currentState == BluetoothAdapter.STATE_ON) {
                        ConnectionManager.getInstance().onBluetoothSwitchOn();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Broadcasts without a device, or for any address other than waitPeerMac, are dropped before
     * the action is read, so only the current session's peer drives pairing.
     */
    private BroadcastReceiver peerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || !IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.debug(TAG, "context is null or intent is invalid");
                return;
            }

            Optional<BluetoothDevice> deviceOptional =
                    IntentWrapperUtils.getParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE);
            if (!deviceOptional.isPresent()) {
                DraleRiaLog.debug(TAG, "BluetoothDevice is invalid");
                return;
            }

            BluetoothDevice peerDevice = deviceOptional.get();

            if (!TextUtils.isEmpty(waitPeerMac) && waitPeerMac.equals(peerDevice.getAddress())) {
                String action = intent.getAction();
                DraleRiaLog.debug(TAG, "onReceive: " + action);
                switch (action) {
                    case BluetoothDevice.ACTION_FOUND:
                        // The peer was seen, so the 15 s fallback is cancelled; createBond's flag
                        // would block a second attempt anyway, but this keeps the timer from
                        // firing later.
                        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(findDeviceTimeout);
                        createBond(peerDevice);
                        break;
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        int bondState = IntentWrapperUtils.getIntExtra(intent, BluetoothDevice.EXTRA_BOND_STATE,
                                BluetoothDevice.BOND_NONE);
                        DraleRiaLog.debug(TAG, "Bluetooth peer status:" + bondState);
                        onBondStateChanged(peerDevice, bondState);
                        break;
                    // ACL_DISCONNECTED is only in the filter when registerPeerReceiver got
                    // bleLockState 2; restarting discovery lets ACTION_FOUND fire again for the
                    // peer.
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                        startDeviceDiscovery();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Ends the session when no final bond state arrives within 15 s of createBond; unregistering
     * also clears waitPeerMac and both bond flags.
     */
    private void onPeerTimeout() {
        DraleRiaLog.warn(TAG, "Bluetooth Peer timeout!!!, finish");
        unregisterPeerReceiver();
    }

    private Runnable peerTimeout = () -> onPeerTimeout();

    /**
     * Fallback after 15 s without ACTION_FOUND: bonds with a device built straight from
     * waitPeerMac, so pairing is tried even if discovery never reports the peer. If the session
     * already ended, waitPeerMac is null and nothing happens.
     */
    private Runnable findDeviceTimeout = new Runnable() {
        @Override
        public void run() {
            DraleRiaLog.warn(TAG, "find device timeout!!!");
            if (bluetoothAdapter != null && !TextUtils.isEmpty(waitPeerMac)) {
                BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(waitPeerMac);
                createBond(bluetoothDevice);
            }
        }
    };

    private final BroadcastReceiver cancelBondingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reached when a broadcast arrives after the pending cancel was cleared; cleanup is
            // done inline because unregisterCancelBondingReceiver returns early once the flag is
            // false.
            if (!isCancelBondingRegistered.get() || cancelBondingListener == null) {
                CarApplication.getAppContext().unregisterReceiver(cancelBondingReceiver);
                TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(cancelBondingTimeout);
                cancelBondingListener = null;
                waitCancelBondingMac = null;
                isCancelBondingRegistered.set(false);
                return;
            }
            if (context == null || !IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.debug(TAG, "cancelBondingReceiver receive invalid intent or action");
                return;
            }
            String action = intent.getAction();
            DraleRiaLog.debug(TAG, "onReceive: " + action);
            if (!BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                return;
            }
            Optional<BluetoothDevice> deviceOptional =
                    IntentWrapperUtils.getParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE);
            if (!deviceOptional.isPresent()) {
                return;
            }
            String receiveMac = deviceOptional.get().getAddress();

            // Same monitor as onCancelBondingTimeout, so the listener check and the callback
            // cannot interleave with the timeout.
            synchronized (BluetoothManager.this) {
                if (!TextUtils.isEmpty(waitCancelBondingMac) && waitCancelBondingMac.equals(receiveMac)
                        && cancelBondingListener != null) {
                    TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(cancelBondingTimeout);
                    int bondState = IntentWrapperUtils.getIntExtra(intent, BluetoothDevice.EXTRA_BOND_STATE,
                            BluetoothDevice.BOND_NONE);
                    // After cancelBondProcess, a broadcast still reporting BOND_BONDING yields
                    // 102; BOND_NONE, BOND_BONDED, or a missing extra (which defaults to
                    // BOND_NONE) yields 101.
                    if (bondState == BluetoothDevice.BOND_BONDING) {
                        cancelBondingListener.onCancelResult(102);
                    } else {
                        cancelBondingListener.onCancelResult(101);
                    }
                    // 主动反注册
                    unregisterCancelBondingReceiver();
                }
            }
        }
    };

    /**
     * BOND_BONDING is ignored; BOND_BONDED connects HFP and then ends the session; BOND_NONE
     * either retries once or ends the session.
     */
    private void onBondStateChanged(BluetoothDevice device, int bondState) {
        if (device == null) {
            return;
        }
        if (bondState == BluetoothDevice.BOND_BONDED) {
            connectHfpIfNeeded(device);
        }

        // 首次配对失败时重新发起一次配对
        if (bondState == BluetoothDevice.BOND_NONE && !isBonded.getAndSet(true)
                && isStartCreateBond.getAndSet(false)) {
            // First BOND_NONE after createBond: isBonded goes false to true and isStartCreateBond
            // goes true to false. The old peer timer is removed, and createBond posts a new 15 s
            // timer and bonds again. A second BOND_NONE finds isBonded true and falls through to
            // end the session. So does a BOND_NONE with no bond started, although it still sets
            // isBonded.
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(peerTimeout);
            createBond(device);
        } else if (bondState == BluetoothDevice.BOND_BONDED || bondState == BluetoothDevice.BOND_NONE) {
            // A final state: both timers are removed and the session is closed;
            // unregisterPeerReceiver clears waitPeerMac, so a later startWaitingForPeer for the
            // same MAC is accepted again.
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(peerTimeout);
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(findDeviceTimeout);
            unregisterPeerReceiver();
            // 配对结束后刷新白名单，nfc模块配对会调用add,需要remove地址
            removeNfcPairingWhiteList(device);
        }
    }

    /**
     * Only the call that flips the flag from true to false clears the state and unregisters, so
     * the timer, the receiver and cancelBonding's error path can all call it without double
     * unregistering.
     */
    private void unregisterCancelBondingReceiver() {
        DraleRiaLog.debug(TAG, "unregisterCancelBondingReceiver");
        if (!isCancelBondingRegistered.getAndSet(false)) {
            return;
        }
        cancelBondingListener = null;
        waitCancelBondingMac = null;
        CarApplication.getAppContext().unregisterReceiver(cancelBondingReceiver);
    }

    /**
     * Needs both a listener and a MAC. The flag is set before registerReceiver, so a concurrent
     * second call returns early. An active peerReceiver is only logged, since both receivers then
     * get the same bond-state broadcasts.
     */
    private void registerCancelBondingReceiver() {
        DraleRiaLog.debug(TAG, "registerCancelBondingReceiver");
        if (cancelBondingListener == null || TextUtils.isEmpty(waitCancelBondingMac)) {
            DraleRiaLog.debug(TAG, "mCancelBondingListener or mWaitCancelBondingMac is null, no need to register");
            return;
        }
        if (isCancelBondingRegistered.getAndSet(true)) {
            DraleRiaLog.debug(TAG, "mCancelBondingReceiver has already registered");
            return;
        }
        if (isWaitPeerReceiverRegistered.get()) {
            DraleRiaLog.warn(TAG, "PeerReceiver has also registered");
        }
        IntentFilter cancelBondingFilter = new IntentFilter();
        cancelBondingFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        CarApplication.getAppContext().registerReceiver(cancelBondingReceiver, cancelBondingFilter);
    }

    /**
     * Called once a bond reaches BOND_BONDED or BOND_NONE; a null device or empty address is
     * skipped.
     */
    private void removeNfcPairingWhiteList(BluetoothDevice remoteDevice) {
        if (remoteDevice == null || TextUtils.isEmpty(remoteDevice.getAddress())) {
            return;
        }
        // 配对结束后刷新白名单，nfc模块配对会调用add,需要remove地址
        NfcBluetoothDeviceEx.removeNfcPairingWhiteList(remoteDevice, remoteDevice.getAddress());
    }

    /**
     * Sets the device's HFP priority to PRIORITY_ON through reflective
     * setPriority(BluetoothDevice, int) just before connectHfpProfile; failures are only logged.
     */
    private void setHfpPriority(BluetoothDevice bluetoothDevice, BluetoothProfile bluetoothProfile) {
        try {
            if (bluetoothProfile instanceof BluetoothHeadset) {
                Method setPriorityMethod =
                        bluetoothProfile.getClass().getMethod("setPriority", BluetoothDevice.class, int.class);
                Object hfPriorityObject = setPriorityMethod.invoke(bluetoothProfile, bluetoothDevice,
                        BluetoothProfile.PRIORITY_ON);
                DraleRiaLog.debug(TAG, "set hfp profile ret:" + hfPriorityObject);
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            DraleRiaLog.error(TAG, "setHfpPriorityOnMethod exception");
        }
    }

    /**
     * Any running discovery is cancelled first so each call starts a new scan, which lets
     * ACTION_FOUND be delivered again for the peer.
     */
    private void startDeviceDiscovery() {
        if (bluetoothAdapter == null) {
            DraleRiaLog.debug(TAG, "Bluetooth adapter is null");
            return;
        }

        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
    }

    /**
     * Looks the class and method up again rather than reusing isPairWhiteListSupported's lookup,
     * and passes the Class object as the invoke target; every listed failure, including
     * SecurityException, is logged and swallowed.
     */
    private void addPairWhiteListByReflection(String mac) {
        DraleRiaLog.debug(TAG, "addBtPairWhiteList start");
        try {
            Class<?> clazz = Class.forName("android.bluetooth.BluetoothAdapterEx");
            Method addPairWhiteListMethod = clazz.getMethod("addPairWhiteList", String.class);
            addPairWhiteListMethod.invoke(clazz, mac);
            DraleRiaLog.debug(TAG, "addBtPairWhiteList end");
        } catch (SecurityException | ClassNotFoundException | NoSuchMethodException | InvocationTargetException
                | IllegalAccessException e) {
            DraleRiaLog.error(TAG, "addBtPairWhiteList failed");
        }
    }

    /**
     * Called by createBond right before bonding; a null device or empty address is skipped with a
     * warning.
     */
    private void addPairWhiteList(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null || TextUtils.isEmpty(bluetoothDevice.getAddress())) {
            DraleRiaLog.warn(TAG, "addPairWhiteList mac is null");
            return;
        }
        if (isPairWhiteListSupported()) {
            addPairWhiteListByReflection(bluetoothDevice.getAddress());
        } else {
            NfcBluetoothDeviceEx.addNfcPairingWhiteList(bluetoothDevice, bluetoothDevice.getAddress());
        }
    }

    /**
     * Calls the headset's connect(BluetoothDevice) through reflection; the returned value is only
     * logged, and failures are swallowed.
     */
    private void connectHfpProfile(BluetoothDevice bluetoothDevice, BluetoothProfile bluetoothProfile) {
        try {
            if (bluetoothProfile instanceof BluetoothHeadset) {
                Method connectMethod =
                        bluetoothProfile.getClass().getMethod("connect", BluetoothDevice.class);
                Object invokeConnectObj = connectMethod.invoke(bluetoothProfile, bluetoothDevice);
                DraleRiaLog.debug(TAG, "connect ret:" + invokeConnectObj);
            }

        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            DraleRiaLog.error(TAG, "connectHfpMethod exception");
        }
    }

    private void createBond(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return;
        }

        // Only one bond attempt runs per session. ACTION_FOUND and findDeviceTimeout can both
        // arrive, and whichever comes first wins. The flag is reset by unregisterPeerReceiver, by
        // startWaitingForPeer for a new address, or by the one retry in onBondStateChanged.
        if (isStartCreateBond.getAndSet(true)) {
            return;
        }

        DraleRiaLog.debug(TAG, "create bond");
        // The timer is armed before bonding, so a session whose bond never finishes is still ended
        // by onPeerTimeout; onBondStateChanged removes it when a final state arrives.
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(peerTimeout,
                DELAY_TIME_FOR_BLUEZ_DEVICE);
        addPairWhiteList(bluetoothDevice);
        bluetoothDevice.createBond();
    }

    /**
     * 断开与指定设备的HFP连接
     *
     * @param device 指定设备
     */
    public void disconnectHfp(BluetoothDevice device) {
        // The field is copied once so a concurrent onServiceDisconnected can't null it between the
        // check and the use. Unlike connectHfpIfNeeded, there is no backup fallback.
        BluetoothProfile hfp = hfpProfile;
        if (hfp == null || !(hfp instanceof BluetoothHeadset)) {
            DraleRiaLog.warn(TAG, "disConnectHfp mHfpProfile is null");
            return;
        }

        if (hfp.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
            disconnectHfpProfile(device, hfp);
        }
    }

    /**
     * 打开蓝牙
     *
     * @return 执行结果
     */
    public boolean enableBluetooth() {
        if (bluetoothAdapter == null) {
            return false;
        }

        // Example: a stored value "a.b" without this package becomes "a.b;" plus the package; an
        // empty or missing value becomes just the package. The match uses String.contains.
        String allowPackages =
                Settings.System.getString(CarApplication.getInstance().getContentResolver(), BT_ALLOWED_PKGS);

        if (TextUtils.isEmpty(allowPackages)) {
            Settings.System.putString(CarApplication.getInstance().getContentResolver(), BT_ALLOWED_PKGS,
                    CarApplication.getAppContext().getPackageName());
        } else if (!allowPackages.contains(CarApplication.getAppContext().getPackageName())) {
            allowPackages = allowPackages + ";" + CarApplication.getAppContext().getPackageName();
            Settings.System.putString(CarApplication.getInstance().getContentResolver(), BT_ALLOWED_PKGS,
                    allowPackages);
        } else {
            DraleRiaLog.debug(TAG, "draleria is exist white");
        }
        // enable() reports whether the power-on request was accepted, not that the adapter is
        // already on; switchReceiver reports the actual STATE_ON later.
        return bluetoothAdapter.enable();
    }

    /**
     * 获取已连接设备
     *
     * @param bondedDevices 已配对设备
     * @return 已连接设备
     */
    public Set<BluetoothDevice> getConnectedDevices(Set<BluetoothDevice> bondedDevices) {
        // Filters the given bonded devices by HFP connection state only, using the live proxy
        // without the backup. The result is empty, never null, when the input is empty or no proxy
        // is connected.
        Set<BluetoothDevice> connectedDevices = new HashSet<>();
        if (bondedDevices == null || bondedDevices.size() == 0) {
            DraleRiaLog.warn(TAG, "has no bondedDevices");
            return connectedDevices;
        }

        BluetoothProfile bluetoothProfile = hfpProfile;
        if (bluetoothProfile == null) {
            DraleRiaLog.warn(TAG, "getConnectedBluetoothDevice hfpProfile is null");
            return connectedDevices;
        }

        for (BluetoothDevice device : bondedDevices) {
            if (bluetoothProfile.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
                connectedDevices.add(device);
            }
        }

        return connectedDevices;
    }

    /**
     * 判断蓝牙是否打开
     *
     * @return 蓝牙开启状态
     */
    public boolean isBluetoothEnabled() {
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        } else {
            return false;
        }
    }

    /**
     * 监听蓝牙配对消息
     *
     * @param bleLockState 状态码，为2时同时监听ACL断开
     */
    public void registerPeerReceiver(int bleLockState) {
        DraleRiaLog.debug(TAG, "registerPeerReceiver");
        // The first registration wins: a later call with a different bleLockState doesn't change
        // the filter, so ACL_DISCONNECTED is watched only if the first call passed 2.
        if (isWaitPeerReceiverRegistered.getAndSet(true)) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        if (bleLockState == 2) {
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        }

        CarApplication.getAppContext().registerReceiver(peerReceiver, filter);
    }

    /**
     * 监听蓝牙开关消息
     */
    public void registerSwitchReceiver() {
        // Registers only once even if called repeatedly; unregisterSwitchReceiver resets the flag.
        if (isWaitSwitchReceiverRegistered.getAndSet(true)) {
            return;
        }

        DraleRiaLog.debug(TAG, "registerSwitchReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        CarApplication.getAppContext().registerReceiver(switchReceiver, filter);
    }

    /**
     * 等待蓝牙连接
     *
     * @param mac          mac
     * @param bleLockState 状态码，为6时主动扫描设备
     * @return 执行结果
     */
    public boolean startWaitingForPeer(String mac, int bleLockState) {
        // Returns false for a missing adapter, an empty MAC, the placeholder R.string.invalid_mac,
        // the MAC already being waited on, or a MAC rejected by getRemoteDevice. Otherwise it
        // returns true, including when the device is already bonded and only HFP is connected.
        if (bluetoothAdapter == null) {
            DraleRiaLog.warn(TAG, "bluetooth adapter is null");
            return false;
        }

        if (TextUtils.isEmpty(mac) || CarApplication.getAppContext().getResources().getString(
                R.string.invalid_mac).equals(mac)) {
            DraleRiaLog.warn(TAG, "invalid mac!");
            return false;
        }

        if (!TextUtils.isEmpty(waitPeerMac) && waitPeerMac.equals(mac)) {
            DraleRiaLog.warn(TAG, "now waiting bluetooth peer!");
            return false;
        }

        BluetoothDevice device = null;
        try {
            device = bluetoothAdapter.getRemoteDevice(mac);
        } catch (IllegalArgumentException e) {
            DraleRiaLog.warn(TAG, "getRemoteDevice has an exception");
            return false;
        }

        if (device == null) {
            DraleRiaLog.warn(TAG, "BluetoothDevice is null");
            return false;
        }

        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            // A new session: waitPeerMac is replaced, and the receiver registration is a no-op if
            // already active. Old timers are removed and the bond flag reset so createBond can run
            // for this address, then a fresh 15 s findDeviceTimeout is armed.
            waitPeerMac = mac;
            registerPeerReceiver(bleLockState);
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(peerTimeout);
            isStartCreateBond.set(false);
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(findDeviceTimeout);
            TaskExecutor.getInstance().getBackgroundHandler()
                    .postDelayed(findDeviceTimeout, DELAY_TIME_FOR_BLUEZ_DEVICE);
            // Only bleLockState 6 starts a scan here. Otherwise ACTION_FOUND arrives only if some
            // discovery is running, and findDeviceTimeout bonds by address after 15 s.
            if (bleLockState == 6) {
                startDeviceDiscovery();
            }
        } else {
            DraleRiaLog.warn(TAG, "Bluetooth peer is exist");
            // Already bonded: pairing is skipped, and only the HFP link is ensured.
            connectHfpIfNeeded(device);
        }

        return true;
    }

    /**
     * method to unregister device found timer
     *
     */
    public void unregisterFindDeviceTimeoutRunnable() {
        // Stops only the 15 s fallback; the session and receiver stay, so ACTION_FOUND can still
        // start a bond.
        DraleRiaLog.debug(TAG, "unRegisterFindDeviceTimeoutRunnable");
        if (findDeviceTimeout == null) {
            DraleRiaLog.warn(TAG, "mFindDeviceTimeoutRunnable null");
            return;
        }
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(findDeviceTimeout);
    }

    /**
     * 反注册蓝牙配对消息
     */
    public void unregisterPeerReceiver() {
        DraleRiaLog.debug(TAG, "unRegisterPeerReceiver");
        // Resets the session only if the receiver was registered. It removes no timers, so
        // onBondStateChanged removes them before calling it.
        if (!isWaitPeerReceiverRegistered.getAndSet(false)) {
            return;
        }

        isStartCreateBond.set(false);
        isBonded.set(false);
        CarApplication.getAppContext().unregisterReceiver(peerReceiver);
        waitPeerMac = null;
    }

    /**
     * 反注册蓝牙开关消息
     */
    public void unregisterSwitchReceiver() {
        if (!isWaitSwitchReceiverRegistered.getAndSet(false)) {
            return;
        }

        // Also drops the backup proxy, so afterwards only a live HEADSET proxy can be used for HFP
        // connects.
        backupHfpProfile = null;
        DraleRiaLog.debug(TAG, "unRegisterSwitchReceiver");
        CarApplication.getAppContext().unregisterReceiver(switchReceiver);
    }

    /**
     * 取消蓝牙配对
     *
     * @param mac      mac
     * @param listener listener
     * @return 执行结果
     */
    public boolean cancelBonding(String mac, OnCancelBondingListener listener) {
        // Works only on a device that is BOND_BONDING right now; it calls cancelBondProcess
        // through reflection and wires the listener only after that call succeeds. With a null
        // listener it returns true without waiting for any broadcast.
        DraleRiaLog.debug(TAG, "cancelBondingStatus, with listener: " + (listener != null));
        if (TextUtils.isEmpty(mac)) {
            DraleRiaLog.warn(TAG, "mac null");
            return false;
        }

        if (bluetoothAdapter == null) {
            DraleRiaLog.warn(TAG, "bluetooth adapter is null");
            return false;
        }

        try {
            BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(mac);
            if (bluetoothDevice == null || bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDING) {
                DraleRiaLog.debug(TAG, "device is null or not in BONDING state");
                return false;
            }

            Class<?> clazz = Class.forName("android.bluetooth.BluetoothDevice");
            Method method = clazz.getMethod("cancelBondProcess");
            method.invoke(bluetoothDevice);

            cancelBondingListener = listener;
            if (listener != null) {
                waitCancelBondingMac = mac;
                registerCancelBondingReceiver();
                // Removing before posting restarts the 1000 ms window if an earlier cancel was
                // still pending.
                TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(cancelBondingTimeout);
                TaskExecutor.getInstance().getBackgroundHandler()
                        .postDelayed(cancelBondingTimeout, DELAY_TIME);
            }

            return true;
        } catch (IllegalArgumentException | ClassNotFoundException | NoSuchMethodException | SecurityException
                | IllegalAccessException | InvocationTargetException e) {
            DraleRiaLog.error(TAG, "cancelBondingStatus exception");
            // Reached when getRemoteDevice rejects the MAC or the reflection fails; any receiver
            // and timer from an earlier cancel are released, and false is returned.
            unregisterCancelBondingReceiver();
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(cancelBondingTimeout);
        }

        return false;
    }

    /**
     * 连接HFP，如果是已连接状态则不重复连接
     *
     * @param device 指定设备
     */
    public void connectHfpIfNeeded(BluetoothDevice device) {
        // Prefers the live proxy and falls back to the backup; for example, after
        // onServiceDisconnected(HEADSET), hfpProfile is null and the saved proxy is used. An
        // already connected device is left alone; otherwise priority is set before connect.
        BluetoothProfile hfp = hfpProfile;
        if (hfp == null) {
            hfp = backupHfpProfile;
        }

        if (hfp == null) {
            DraleRiaLog.warn(TAG, "Hfp Profile is null");
            return;
        }

        if (hfp.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
            DraleRiaLog.debug(TAG, "Hfp Profile is connected");
            return;
        }

        if (hfp instanceof BluetoothHeadset) {
            setHfpPriority(device, hfp);
            connectHfpProfile(device, hfp);
        }
    }

    /**
     * getA2dpProfile
     *
     * @return BluetoothProfile
     */
    public BluetoothProfile getA2dpProfile() {
        return a2dpProfile;
    }
}
