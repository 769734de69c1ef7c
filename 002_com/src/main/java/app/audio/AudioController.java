/*
 * Keeps one AudioController per process that listens for audio devices being added or removed,
 * decides whether a change matters, and passes it to the registered AudioDeviceChangeCallback
 * objects or to AudioChangeController. init() gets the AudioManager, starts AudioStreamControl and
 * registers AudioDeviceListener on TaskExecutor's background handler, so add and remove handling
 * runs on that handler's thread. getAudioInfo and findA2dpDevice call init() themselves when the
 * manager is missing. Added devices go through handleDeviceAdded. Removed devices go through
 * handleDeviceRemoved, and on car type 3 also through handleA2dpRemoved. getAudioInfo(false)
 * records hfpDevice and onHfpRealDisconnected clears it. release() tears the instance down, and
 * after that init() refuses to run on it.
 */
package app.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.audio.AudioDeviceChangeCallback;
import com.huawei.draleria.common.audio.AudioDeviceType;
import com.huawei.draleria.common.audio.change.AudioChangeController;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.bluetooth.BluetoothManager;
import com.huawei.draleria.mdmp.spatialaware.SolvoToStateType;

import app.vallavia.PhoneStateController;
import app.landeren.AuthenUtils;
import app.exception.CarChannelNotFoundException;
import app.cardata.CarDataChannelManager;
import solvoto.SolvoToManager;
import solvoto.SolvoToStateNotifier;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioController {
    /**
     * Guarded by the class lock, which getInstance and release both take. Other code reaches the
     * controller through getInstance.
     */
    private static AudioController instance;

    /**
     * Created together with the controller and never replaced, so destroy unregisters the same
     * object that init registered.
     */
    private AudioDeviceListener deviceCallback = new AudioDeviceListener();

    /**
     * Null until init finds the audio service, and null again after destroy. Most queries retry
     * init when they find it null.
     */
    private AudioManager audioManager;

    /**
     * Keyed by AudioDeviceChangeCallback.getCurrentName(). As a ConcurrentHashMap, notifyCallbacks
     * can iterate it while entries are added or removed without a ConcurrentModificationException.
     */
    private Map<String, AudioDeviceChangeCallback> callbacks = new ConcurrentHashMap<>(1);

    /**
     * Created by init only when AudioHelper.isMediaControllerInstalled() is true. destroy releases
     * it and sets it to null.
     */
    private EmcomManagerControl policyHelper;

    /**
     * destroy sets this to null. After that, init, setMicPolicy and updateMultiAudioBus all return
     * early.
     */
    private AudioStreamControl streamControl = new AudioStreamControl();

    /**
     * The last device that getAudioInfo(false) matched against a connected bonded Bluetooth
     * device. onHfpRealDisconnected compares addresses against it and then clears it.
     */
    private AudioDeviceInfo hfpDevice = null;

    /**
     * Both methods ignore null or empty arrays, then go through the static dispatch helpers to
     * reach the outer instance's handlers.
     */
    private class AudioDeviceListener extends AudioDeviceCallback {
        AudioDeviceListener() {
        }

        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] audioDevices) {
            super.onAudioDevicesAdded(audioDevices);
            if (audioDevices == null || audioDevices.length == 0) {
                return;
            }
            DraleRiaLog.info("-AudioController: ", "onAudioDevicesAdded");
            AudioController.dispatchAdded(AudioController.this, audioDevices);
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] audioDevices) {
            super.onAudioDevicesRemoved(audioDevices);
            if (audioDevices == null || audioDevices.length == 0) {
                return;
            }
            DraleRiaLog.info("-AudioController: ", "onAudioDevicesRemoved");
            AudioController.dispatchRemoved(AudioController.this, audioDevices);
        }
    }

    /**
     * 释放所有audio资源，包括删除所有注册
     */
    private void destroy() {
        // Callbacks are cleared first, so an event already being handled finds an empty map and
        // notifyCallbacks returns at once. Each resource is then nulled, so that a second destroy
        // does nothing.
        DraleRiaLog.info("-AudioController: ", "destroy");
        callbacks.clear();
        if (audioManager != null) {
            audioManager.unregisterAudioDeviceCallback(deviceCallback);
            audioManager = null;
        }
        if (streamControl != null) {
            // streamControl.destroy also unregisters its launcher listener, releases
            // AudioStreamPolicyControl and destroys its policy session.
            streamControl.destroy();
            streamControl = null;
        }
        if (AudioHelper.isMediaControllerInstalled()) {
            // This runs under the same media-controller check that init uses before creating
            // policyHelper.
            AudioHelper.notifyConnectState(false);
        }
        if (policyHelper != null) {
            policyHelper.release();
            policyHelper = null;
        }
    }

    /**
     * 释放单例对象
     */
    public static synchronized void release() {
        // Both methods are synchronized on the class, so getInstance cannot return this instance
        // while destroy runs. The next call after release creates a fresh controller that has not
        // been initialised.
        if (instance == null) {
            return;
        }
        instance.destroy();
        instance = null;
    }

    private void handleDeviceAdded(AudioDeviceInfo[] audioDeviceInfo) {
        // Additions are dropped while ConnectionManager has no current device.
        if (ConnectionManager.getInstance().getCurrentDevice() == null) {
            DraleRiaLog.warn("-AudioController: ", "deviceAdd currentConnectDevice is null");
            return;
        }
        // hasA2dpDevice looks only at the newly added batch, while findA2dpDevice scans every
        // device AudioManager lists. The A2DP branch needs both to find one.
        boolean hasA2dpDevice = hasA2dpDevice(audioDeviceInfo);
        Optional<AudioDeviceInfo> optional = findA2dpDevice();
        if (hasA2dpDevice && optional.isPresent()) {
            DraleRiaLog.info("-AudioController: ", "hasA2dpDevice & a2dp is connect");
            AudioChangeController.getInstance().handleA2dpDeviceAdded();
            applyAudioRoute();
        } else if (AudioChangeController.getInstance().hasA2dpDevice()) {
            DraleRiaLog.warn("-AudioController: ", "hasBeforeConnectA2dpDevice only need notify hfp change");
            // 只有hfp有变化，刷新hfp模型
            AudioChangeController.getInstance().updateHfpState(true);
            return;
        }

        // 如果是车机默认设备并且新连接的是a2dp，则不需要触发任何操作
        if (isCarDefaultDevice() && hasA2dpDevice) {
            DraleRiaLog.warn("-AudioController: ", "is car default device & add a2dp ,can not notify audio policy");
            return;
        }
        // The A2DP branch also reaches this point. notifyCallbacks(true) builds its AudioInfo with
        // isRemove false, which may also record hfpDevice.
        notifyCallbacks(true);
    }

    private void handleDeviceRemoved(AudioDeviceInfo[] audioDeviceInfo) {
        // Cars that are not type 3 notify the callbacks unless a filter below applies. Type 3 goes
        // to handleA2dpRemoved, which mostly works through AudioChangeController.
        boolean hasA2dpDevice = hasA2dpDevice(audioDeviceInfo);
        if (!CommonUtil.isCarType3()) {
            // 如果是车机默认设备并且被移除的是a2dp，则不需要触发任何操作
            if (isCarDefaultDevice() && hasA2dpDevice) {
                DraleRiaLog.warn("-AudioController: ", "is car default device & remove a2dp ,can not notify audio policy");
                return;
            }
            // The notification is skipped only when all three hold: there is no virtual modem, a
            // removed device is still listed as a connected Bluetooth device, and a call is
            // active.
            if (!isVirtualModemSupported() && isHfpFakeDisconnected(audioDeviceInfo)
                    && PhoneStateController.getInstance().isCallActive()) {
                DraleRiaLog.warn("-AudioController: ", "not support virtual modem device and hfp fake disconnected, not need do notify");
                return;
            }
            // notifyCallbacks(false) scans with isRemove true, so hfpDevice is left as it was.
            notifyCallbacks(false);
        } else {
            handleA2dpRemoved(audioDeviceInfo, hasA2dpDevice);
        }
    }

    private void handleA2dpRemoved(AudioDeviceInfo[] audioDeviceInfo, boolean hasA2dpDevice) {
        DraleRiaLog.info("-AudioController: ", "deviceRemove isRemoveA2dpDevice:" + hasA2dpDevice);
        if (hasA2dpDevice) {
            // 如果被移除的设备不为当前连接的A2dp设备，则不需要处理
            AudioInfo defaultAudioInfo = getAudioInfo(false);
            // getAudioInfo(false) rescans the current devices. If an A2DP device is still listed,
            // the removed one was not the active sink and nothing changes. Example: of two A2DP
            // sinks, one is removed; the other is still listed, isA2dpOn is true and the method
            // returns.
            if (defaultAudioInfo.isA2dpOn()) {
                DraleRiaLog.warn("-AudioController: ", "remove a2dp device not current connect a2dp device");
                return;
            }
            // 如果被移除的设备是A2DPDevice，则说明A2DPDevice已经断开，可以切换到手机音频输出
            DraleRiaLog.info("-AudioController: ", "remove device is a2dp device");
            // 如果设备在切换到手机音频输出中，则直接返回
            if (AudioChangeController.getInstance().getA2dpDevice() != null) {
                DraleRiaLog.warn("-AudioController: ", "is switch to phone speaker");
                return;
            }
            // Reaching this point requires that no A2DP device is listed and that
            // AudioChangeController holds none. A held device is taken as a switch that is already
            // under way.
            DraleRiaLog.info("-AudioController: ", "is real a2dp disconnect");
            // Out of the car, output goes to the car, and setOutCarState plus the tips broadcast
            // record that. Otherwise switchToPhoneOutput picks phone or car from the current
            // stream route.
            if (SolvoToManager.getInstance().getSolvoToState() == SolvoToStateType.OUT_CAR) {
                // 如果当前处于车外状态，切换到车机音频输出
                AudioChangeController.getInstance().setOutCarState(true);
                AudioChangeController.getInstance().setAudioDeviceType(AudioDeviceType.DEVICE_CAR);
                SolvoToStateNotifier.getInstance().sendTipsBroadcast(true);
            } else {
                switchToPhoneOutput();
            }
            // A missing "draleria_running_status" setting reads as 0, so AudioChangeController is
            // only notified while the setting is exactly 1.
            if (Settings.Global.getInt(CarApplication.getAppContext().getContentResolver(),
                    "draleria_running_status", 0) == 1) {
                AudioChangeController.getInstance().notifyAudioDeviceChanged();
            }
        } else {
            // This is the non-A2DP removal path. A removed device that is still listed among the
            // connected Bluetooth devices during an active call is ignored.
            if (isHfpFakeDisconnected(audioDeviceInfo) && PhoneStateController.getInstance().isCallActive()) {
                DraleRiaLog.warn("-AudioController: ", "device remove not need notify");
                return;
            }
            // While AudioChangeController holds an A2DP device, the HFP model is left as it is.
            if (AudioChangeController.getInstance().hasA2dpDevice()) {
                DraleRiaLog.warn("-AudioController: ", "disconnect hfp device but connect a2dp device not null");
                return;
            }

            // 如果移除的设备包含车机麦克风，则不需要重置hfp模型
            if (isCarModemMicRemoved(audioDeviceInfo)) {
                DraleRiaLog.warn("-AudioController: ", "is user manual switch ,car modem mic disconnect cannot change again");
                return;
            }

            // Rescanning with isRemove true computes the new HFP flag without overwriting
            // hfpDevice.
            AudioInfo temp = getAudioInfo(true);
            // 只有hfp有变化，刷新hfp模型
            AudioChangeController.getInstance().updateHfpState(temp.isHfpOn());
        }
    }

    private void notifyCallbacks(boolean isAdd) {
        // The device scan is skipped entirely when nobody is registered.
        if (callbacks.isEmpty()) {
            DraleRiaLog.warn("-AudioController: ", "doNotify mAudioChangeMap is empty");
            return;
        }
        DraleRiaLog.info("-AudioController: ", "audio device: " + (isAdd ? "add" : "remove"));
        // isRemove is the inverse of isAdd, so an add may record hfpDevice and a removal never
        // does. Every callback receives the same AudioInfo object.
        AudioInfo audioInfo = getAudioInfo(!isAdd);
        DraleRiaLog.info("-AudioController: ", "audioInfo.isHfpOn(): " + audioInfo.isHfpOn() + " audioInfo.isA2dpOn():" + audioInfo.isA2dpOn());
        for (AudioDeviceChangeCallback callback : callbacks.values()) {
            callback.onChange(audioInfo, isAdd);
        }
    }

    private void switchToPhoneOutput() {
        // 判断当前连接的输出设备是不是手机上，如果是则切换到手机上
        if (AudioHelper.isMediaControllerInstalled()) {
            // The stream checked is the voice call stream during an active call, and the music
            // stream otherwise. Its device value is compared with one fixed constant to choose
            // phone or car.
            int currentDevice = AudioHelper.getDevicesForStream(
                    PhoneStateController.getInstance().isCallActive() ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
            DraleRiaLog.info("-AudioController: ", "outputDevice=" + currentDevice);
            if (currentDevice == 33554432) {
                AudioChangeController.getInstance().setAudioDeviceType(AudioDeviceType.DEVICE_PHONE);
            } else {
                AudioChangeController.getInstance().setAudioDeviceType(AudioDeviceType.DEVICE_CAR);
            }
        } else {
            // Without the media controller, no route is queried and phone output is chosen.
            AudioChangeController.getInstance().setAudioDeviceType(AudioDeviceType.DEVICE_PHONE);
        }
        // Callbacks are notified as a removal whichever device type was chosen.
        notifyCallbacks(false);
    }

    private void applyAudioRoute() {
        // 只有CT3构型自动将输出设置成手机喇叭
        if (CommonUtil.isCarType3()) {
            // On type 3 the device type follows syncStreamPolicy(): true selects the phone speaker
            // and false selects the car.
            if (AudioStreamPolicyControl.getInstance().syncStreamPolicy()) {
                // Moving away from car output while out of the car sends the tips broadcast with
                // false. handleA2dpRemoved sends the same broadcast with true.
                if (SolvoToManager.getInstance().getSolvoToState() == SolvoToStateType.OUT_CAR
                        && AudioChangeController.getInstance().getAudioDeviceType() == AudioDeviceType.DEVICE_CAR) {
                    SolvoToStateNotifier.getInstance().sendTipsBroadcast(false);
                }
                AudioChangeController.getInstance().setAudioDeviceType(AudioDeviceType.DEVICE_PHONE_SPEAKER);
            } else {
                AudioChangeController.getInstance().setAudioDeviceType(AudioDeviceType.DEVICE_CAR);
            }
        }
        // This is the same running-status check as in handleA2dpRemoved. It applies on every car
        // type, not only type 3.
        if (Settings.Global.getInt(CarApplication.getAppContext().getContentResolver(),
                "draleria_running_status", 0) == 1) {
            AudioChangeController.getInstance().notifyAudioDeviceChanged();
        }
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static synchronized AudioController getInstance() {
        // Creation is lazy. The constructor does no setup, so init() must still be called or
        // triggered.
        if (instance == null) {
            instance = new AudioController();
        }
        return instance;
    }

    /**
     * These static bridges let the inner listener call the private handlers on the controller it
     * is bound to.
     */
    private static void dispatchAdded(AudioController audio, AudioDeviceInfo[] audioDeviceInfo) {
        audio.handleDeviceAdded(audioDeviceInfo);
    }

    private static void dispatchRemoved(AudioController audio, AudioDeviceInfo[] audioDeviceInfo) {
        audio.handleDeviceRemoved(audioDeviceInfo);
    }

    /**
     * Any device of A2DP type in the batch counts. The listener has already ruled out a null
     * array.
     */
    private boolean hasA2dpDevice(AudioDeviceInfo[] adis) {
        for (AudioDeviceInfo audioDeviceInfo : adis) {
            if (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                return true;
            }
        }
        return false;
    }

    private boolean isCarDefaultDevice() {
        // A missing car type counts as not default. Any present type other than the strings "1",
        // "2" and "3" counts as default: "4" or "" gives true, and "2" gives false.
        Optional<String> carType = AuthenUtils.getCarType(ConnectionManager.getInstance().getCurrentDevice());
        if (!carType.isPresent()) {
            return false;
        }
        String type = carType.get();
        return !(TextUtils.equals("1", type) || TextUtils.equals("2", type)
                || TextUtils.equals("3", type));
    }

    /**
     * Looks for the audio device's address among the bonded devices that BluetoothManager reports
     * as connected, and stops at the first match. An empty connected set gives false.
     */
    private boolean isBondedHfpDevice(AudioDeviceInfo device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bondDevices = adapter.getBondedDevices();
        BluetoothManager bluetoothManager = ConnectionManager.getInstance().getBluetoothManager();
        Set<BluetoothDevice> connectedDevice = bluetoothManager.getConnectedDevices(bondDevices);
        boolean isConnected = false;
        for (BluetoothDevice connectedBtDevice : connectedDevice) {
            if (connectedBtDevice == null || connectedBtDevice.getAddress() == null) {
                continue;
            }
            isConnected = connectedBtDevice.getAddress().equals(device.getAddress());
            if (isConnected) {
                break;
            }
        }
        return isConnected;
    }

    // 被移除的音频设备仍在已连接的蓝牙设备中时，视为hfp假断开
    private boolean isHfpFakeDisconnected(AudioDeviceInfo[] disabledDeviceList) {
        // An empty input, or a missing adapter or BluetoothManager, gives false.
        if (disabledDeviceList == null || disabledDeviceList.length == 0) {
            DraleRiaLog.warn("-AudioController: ", "no device should be removed");
            return false;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothManager manager = ConnectionManager.getInstance().getBluetoothManager();
        if (adapter == null || manager == null) {
            DraleRiaLog.warn("-AudioController: ", "get bluetooth adapter or bluetooth manager failed");
            return false;
        }

        Set<BluetoothDevice> bondedDevice = adapter.getBondedDevices();
        Set<BluetoothDevice> connectedDevice = manager.getConnectedDevices(bondedDevice);
        // Non-empty addresses of connected bonded devices are collected first. Any removed device
        // whose address is in this set then makes the result true.
        Set<String> addressSet = new HashSet<>(1);
        for (BluetoothDevice device : connectedDevice) {
            if (device != null && !TextUtils.isEmpty(device.getAddress())) {
                addressSet.add(device.getAddress());
            }
        }
        for (AudioDeviceInfo audioDeviceInfo : disabledDeviceList) {
            if (audioDeviceInfo != null && addressSet.contains(audioDeviceInfo.getAddress())) {
                DraleRiaLog.info("-AudioController: ", "hfp fake disconnected, name = " + CommonUtil.maskNumber(audioDeviceInfo.getProductName() + ""));
                return true;
            }
        }
        return false;
    }

    private boolean isCarModemMicRemoved(AudioDeviceInfo[] disabledDeviceList) {
        // The result is true as soon as one removed device has type 24. Null and empty arrays give
        // false.
        if (disabledDeviceList == null || disabledDeviceList.length == 0) {
            return false;
        }

        for (AudioDeviceInfo audioDeviceInfo : disabledDeviceList) {
            if (audioDeviceInfo != null && audioDeviceInfo.getType() == 24) {
                return true;
            }
        }
        return false;
    }

    private boolean isVirtualModemSupported() {
        boolean isSupport = false;
        try {
            // A CarChannelNotFoundException leaves the answer false, so a missing channel counts
            // as no virtual modem.
            isSupport = CarDataChannelManager.getInstance().getEvleBex().isSupportVirtualModem();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error("-AudioController: ", "isNotSupportVirtualModem evleBex not find");
        }
        DraleRiaLog.info("-AudioController: ", "isSupportVirtualModem = " + isSupport);
        return isSupport;
    }

    /**
     * 手机侧hfp真实断开时的处理逻辑
     * @param btDevice 刚断开的hfp
     */
    public void onHfpRealDisconnected(BluetoothDevice btDevice) {
        // Acts only when the disconnected device's address equals that of the hfpDevice recorded
        // by getAudioInfo(false). Other devices are ignored.
        if (btDevice == null || TextUtils.isEmpty(btDevice.getAddress())) {
            DraleRiaLog.warn("-AudioController: ", "onHfpRealDisconnected, device is invalid");
            return;
        }
        if (hfpDevice == null) {
            DraleRiaLog.info("-AudioController: ", "onHfpRealDisconnected, no hfp device connected");
            return;
        }
        if (!btDevice.getAddress().equals(hfpDevice.getAddress())) {
            return;
        }

        DraleRiaLog.info("-AudioController: ", "hfp real disconnected, current hfp device: " + CommonUtil.maskNumber(hfpDevice.getProductName() + ""));
        // Cleared before posting, so a second disconnect for the same device stops at the null
        // check.
        hfpDevice = null;
        // The HFP update is posted to TaskExecutor's background handler, the same one init
        // registers the device callback on.
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> disableHfp());
    }

    private static void disableHfp() {
        AudioChangeController.getInstance().updateHfpState(false);
    }

    /**
     * Register callback of audio device connection change
     * @param callback 结果回调
     */
    public void registerCallback(AudioDeviceChangeCallback callback) {
        // Null callbacks and empty names are rejected because the name is the map key.
        if (callback == null) {
            DraleRiaLog.warn("-AudioController: ", "register callback is null");
            return;
        }
        String name = callback.getCurrentName();
        if (TextUtils.isEmpty(name)) {
            DraleRiaLog.warn("-AudioController: ", "register name is null");
            return;
        }

        // The first registration for a name wins. A later callback with the same name is dropped,
        // not replaced.
        if (callbacks.containsKey(name)) {
            DraleRiaLog.warn("-AudioController: ", name + "already existed.");
            return;
        }
        callbacks.put(name, callback);
    }

    /**
     * Unregister callback of audio device connection change
     * @param callback 结果回调
     */
    public void unregisterCallback(AudioDeviceChangeCallback callback) {
        // Removal goes by name, so any callback that reports the same name removes the registered
        // entry, even if it is a different object.
        if (callback == null) {
            DraleRiaLog.warn("-AudioController: ", "unregister callback is null");
            return;
        }

        String name = callback.getCurrentName();
        if (TextUtils.isEmpty(name)) {
            DraleRiaLog.warn("-AudioController: ", "unregister name is null");
            return;
        }
        callbacks.remove(name);
    }

    /**
     * 通过广播通知蓝牙
     * @param isA2dpDevice 是否为a2dp设备
     */
    public void sendChosenDeviceBroadcast(boolean isA2dpDevice) {
        String deviceName;
        String address;
        int deviceType;
        // For A2DP, the details come from the device that AudioChangeController holds, and nothing
        // is sent when none is held. Otherwise the type is the built-in speaker and the address is
        // empty.
        if (isA2dpDevice) {
            AudioDeviceInfo connectedDevice = AudioChangeController.getInstance().getA2dpDevice();
            if (connectedDevice == null) {
                DraleRiaLog.warn("-AudioController: ", "sendBroadcastToBluetooth mConnectA2dpDevice is null");
                return;
            }
            deviceName = String.valueOf(connectedDevice.getProductName());
            address = connectedDevice.getAddress();
            deviceType = connectedDevice.getType();
        } else {
            // This fresh scan may also update hfpDevice. Its product name is that of the last
            // non-null device listed.
            AudioInfo temp = getAudioInfo(false);
            deviceName = temp.getProductName();
            deviceType = AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
            address = "";
        }
        DraleRiaLog.info("-AudioController: ", "deviceType = " + deviceType);
        Bundle bd = new Bundle();
        bd.putString("name", deviceName);
        bd.putString("address", address);
        bd.putInt("type", deviceType);
        // Only the Bluetooth package receives this broadcast, and receivers must hold the named
        // permission. A platform-specific flag is also added through IntentExEx.
        Intent intent = new Intent();
        intent.setPackage("com.android.bluetooth");
        intent.setAction("com.huawei.bluetooth.ACTION_CHOOSEN_DEVICE_CHANGED");
        intent.putExtras(bd);
        IntentExEx.addHwFlags(intent, 16);
        CarApplication.getAppContext().sendBroadcast(intent, "com.huawei.mediacontroller.permission.ACTION_CHOOSEN_DEVICE_CHANGED");
    }

    /**
     * Refresh the connected a2dp device if exists
     */
    public void refreshA2dpDevice() {
        // When no A2DP device is listed, the device held by AudioChangeController is left
        // unchanged, not cleared.
        Optional<AudioDeviceInfo> a2dpDevice = findA2dpDevice();
        if (!a2dpDevice.isPresent()) {
            return;
        }
        AudioChangeController.getInstance().setA2dpDevice(a2dpDevice.get());
    }

    /**
     * 设置mic策略
     * @param enable 是否开启
     */
    public void setMicPolicy(boolean enable) {
        // After destroy this is a no-op.
        if (streamControl == null) {
            return;
        }
        streamControl.setMicPolicy(enable);
    }

    /**
     * To adapter multiAudioBus feature, update related info
     */
    public void updateMultiAudioBus() {
        // Both checks mean init must have completed and destroy must not have run.
        if (audioManager == null || streamControl == null) {
            DraleRiaLog.warn("-AudioController: ", "MultiAudioBus mAudioManager or mAudioStreamControl is null");
            return;
        }
        streamControl.updateMultiAudioBus();
    }

    /**
     * Find a2dp device in connected device list
     * @return a2dp device if exists
     */
    public Optional<AudioDeviceInfo> findA2dpDevice() {
        // Returns the first A2DP device in AudioManager's full list of inputs and outputs. It may
        // call init as a side effect, which also registers the device callback.
        if (audioManager == null) {
            DraleRiaLog.warn("-AudioController: ", "audio manager is null");
            init();
        }
        if (audioManager == null) {
            DraleRiaLog.warn("-AudioController: ", "audio manager is also null,return new audio");
            return Optional.empty();
        }
        AudioDeviceInfo[] audioDeviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
        if (audioDeviceInfos == null || audioDeviceInfos.length == 0) {
            DraleRiaLog.warn("-AudioController: ", "audioDeviceInfos empty");
            return Optional.empty();
        }
        for (AudioDeviceInfo audioDeviceInfo : audioDeviceInfos) {
            if (audioDeviceInfo == null) {
                continue;
            }
            if (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                return Optional.of(audioDeviceInfo);
            }
        }
        return Optional.empty();
    }

    /**
     * 获取音频设备信息
     * @param isRemove 是否是去除设备的回调
     * @return 设备信息
     */
    public AudioInfo getAudioInfo(boolean isRemove) {
        // Starts from a blank AudioInfo with both flags false, and returns it unchanged when no
        // manager or no devices are available.
        AudioInfo audioInfo = new AudioInfo();
        if (audioManager == null) {
            DraleRiaLog.warn("-AudioController: ", "audio manager is null");
            init();
        }
        if (audioManager == null) {
            DraleRiaLog.warn("-AudioController: ", "audio manager is also null,return new audio");
            return audioInfo;
        }
        AudioDeviceInfo[] audioDeviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
        if (audioDeviceInfos == null || audioDeviceInfos.length == 0) {
            DraleRiaLog.warn("-AudioController: ", "audioDeviceInfos empty");
            return audioInfo;
        }
        for (AudioDeviceInfo audioDeviceInfo : audioDeviceInfos) {
            if (audioDeviceInfo == null) {
                DraleRiaLog.warn("-AudioController: ", "audioDeviceInfo empty");
                continue;
            }
            // Address, name and type are overwritten on each pass, so they end up holding the last
            // non-null device listed, while the flags only ever turn on. Example: [A2DP sink,
            // built-in speaker] leaves the speaker's type with isA2dpOn true.
            audioInfo.setAddress(audioDeviceInfo.getAddress());
            audioInfo.setProductName(String.valueOf(audioDeviceInfo.getProductName()));
            audioInfo.setType(audioDeviceInfo.getType());
            if (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                DraleRiaLog.info("-AudioController: ", "productName:" + CommonUtil.maskNumber(audioDeviceInfo.getProductName() + "") + ", type:A2DP");
                audioInfo.setA2dpOn(true);
            }
            // Any listed device whose address matches a connected bonded Bluetooth device counts
            // as HFP, whatever its type. Only a non-remove scan stores it, and a later match
            // replaces an earlier one.
            if (isBondedHfpDevice(audioDeviceInfo)) {
                DraleRiaLog.info("-AudioController: ", "productName:" + CommonUtil.maskNumber(audioDeviceInfo.getProductName() + "") + ", type:HFP, is remove: " + isRemove);
                if (!isRemove) {
                    hfpDevice = audioDeviceInfo;
                }
                audioInfo.setHfpOn(true);
            }
        }
        return audioInfo;
    }

    public void init() {
        DraleRiaLog.info("-AudioController: ", "init");
        // Does nothing while audioManager is set, and refuses to run after destroy because
        // streamControl is then null.
        if (audioManager != null) {
            DraleRiaLog.warn("-AudioController: ", "mAudioManager is not null.");
            return;
        }
        if (streamControl == null) {
            DraleRiaLog.warn("-AudioController: ", "mAudioStreamControl is destroy can not inti audioManager");
            return;
        }
        // streamControl.init and the creation of policyHelper happen before the audio service is
        // looked up.
        streamControl.init();
        if (AudioHelper.isMediaControllerInstalled()) {
            policyHelper = new EmcomManagerControl();
        }
        Object service = CarApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (service instanceof AudioManager) {
            audioManager = (AudioManager) service;
            // Device events are delivered on TaskExecutor's background handler, so
            // handleDeviceAdded and handleDeviceRemoved run there.
            audioManager.registerAudioDeviceCallback(deviceCallback, TaskExecutor.getInstance().getBackgroundHandler());
        }
    }
}
