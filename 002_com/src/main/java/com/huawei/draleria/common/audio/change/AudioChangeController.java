/*
 * Process-wide singleton holding the current audio output device type, the last A2DP device,
 * several state flags and three listener lists. Setters store state. setAudioDeviceType and
 * notifyAudioDeviceChanged push the stored type to the output listeners, while the notify methods
 * pass switch requests to the audio change or default-device listeners. release empties the lists
 * and drops the instance, so the next getInstance builds a fresh one with DEVICE_PHONE and no
 * listeners. Callers that kept the old reference keep the old state.
 */
package com.huawei.draleria.common.audio.change;

import android.bluetooth.BluetoothDevice;
import android.media.AudioDeviceInfo;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.audio.AudioDeviceType;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.bluetooth.BluetoothManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.connect.ConnectNotificationManager;

import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import car.config.CarConfig;

/**
 * 音频切换控制器
 *
 */
public class AudioChangeController {
    /**
     * Read and written only inside the synchronized getInstance and release.
     */
    private static AudioChangeController instance;

    /**
     * Starts as DEVICE_PHONE and can never become null, because setAudioDeviceType rejects null.
     */
    private AudioDeviceType mAudioDeviceType;

    /**
     * A copy-on-write list, so each notify loop walks a snapshot. A listener that adds or removes
     * itself during a callback does not break the loop.
     */
    private final CopyOnWriteArrayList<AudioChangeListener> mAudioChangeListeners;

    /**
     * Null means no A2DP device is known. setA2dpDevice ignores null, so only clearA2dpDevice
     * resets it.
     */
    private AudioDeviceInfo mA2dpDevice;

    // true while the listeners move all audio to the phone
    private volatile boolean mIsAudioChanging;

    private final CopyOnWriteArrayList<AudioOutputChangeListener> mAudioOutputListeners;

    // true while the car's A2DP output is gone and the phone is out of the car
    private volatile boolean mIsOutCar;

    // HFP state of the last device change
    private volatile boolean mIsHfpOn;

    private final CopyOnWriteArrayList<DefaultDeviceSwitchAudioChangeListener>
            mDefaultDeviceSwitchListeners;

    private AudioChangeController() {
        mAudioDeviceType = AudioDeviceType.DEVICE_PHONE;
        mAudioChangeListeners = new CopyOnWriteArrayList<>();
        mA2dpDevice = null;
        mAudioOutputListeners = new CopyOnWriteArrayList<>();
        mDefaultDeviceSwitchListeners = new CopyOnWriteArrayList<>();
    }

    public static synchronized AudioChangeController getInstance() {
        if (instance == null) {
            instance = new AudioChangeController();
        }
        return instance;
    }

    private void clearListeners() {
        mAudioChangeListeners.clear();
        mAudioOutputListeners.clear();
        mDefaultDeviceSwitchListeners.clear();
    }

    /**
     * Listeners are cleared before the instance is dropped, so the old instance stops notifying
     * anyone it held.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.clearListeners();
            instance = null;
        }
    }

    /**
     * 连接当前蓝牙设备
     */
    public void connectCurrentDevice() {
        // Does not connect anything itself. It shows a connect notification with the current
        // device's id and name, and does nothing when no device is current.
        DeviceInfo device = ConnectionManager.getInstance().getCurrentDevice();
        if (device == null) {
            return;
        }
        ConnectNotificationManager.getInstance()
                .showNotification(CarApplication.getAppContext(), device.getDeviceId(), device.getDeviceName());
    }

    /**
     * 判断车机是否连接过蓝牙设备
     *
     * @return 是否连过蓝牙
     */
    public boolean hasConnectedBluetoothDevice() {
        // True only when the bluetooth manager and its A2DP profile both exist and the profile
        // reports at least one connected device.
        BluetoothManager bluetoothManager = ConnectionManager.getInstance().getBluetoothManager();
        if (bluetoothManager == null || bluetoothManager.getA2dpProfile() == null) {
            return false;
        }
        List<BluetoothDevice> devices = bluetoothManager.getA2dpProfile().getConnectedDevices();
        return !CommonUtil.isCollectionEmpty(devices);
    }

    /**
     * 判断是否连接的需要特殊处理的HFP设备
     *
     * @return 是否连接的需要特殊处理的HFP设备
     */
    public boolean isSpecifiedHfpDevice() {
        // True only when the car config has a series equal to one of the four listed strings and
        // an A2DP device is connected. For example, series "000421" with no connected A2DP device
        // gives false, and so does any other series.
        Optional<CarConfig> optionalCarConfig = ConnectionManager.getInstance().getCarModeInfo();
        if (!optionalCarConfig.isPresent()) {
            return false;
        }
        Optional<String> startSeries = optionalCarConfig.get().getSeries();
        if (!startSeries.isPresent()) {
            return false;
        }
        String start = startSeries.get();
        if (TextUtils.equals(start, "0003F6") || TextUtils.equals(start, "000421")
                || TextUtils.equals(start, "000422") || TextUtils.equals(start, "000464")) {
            return hasConnectedBluetoothDevice();
        }
        return false;
    }

    /**
     * 通知默认设备变化
     *
     * @param isDraleria 是否是连接车机的音频
     */
    public void notifyDefaultDeviceAudioChanged(boolean isDraleria) {
        for (DefaultDeviceSwitchAudioChangeListener listener : mDefaultDeviceSwitchListeners) {
            listener.onDeviceAudioChangeChanged(isDraleria);
        }
    }

    /**
     * 通知所有音频切换到手机
     *
     * @param isAuto 是不是自动切换
     */
    public void notifyChangeAllAudioToMobile(boolean isAuto) {
        // The flag is set before the loop and reset in finally, so a listener that throws can't
        // leave isAudioChanging stuck at true.
        mIsAudioChanging = true;
        try {
            for (AudioChangeListener listener : mAudioChangeListeners) {
                listener.changeAllAudioToMobile(isAuto);
            }
        } finally {
            mIsAudioChanging = false;
        }
    }

    /**
     * 通知切换hfp到手机
     *
     * @param isAuto 是否是自动切换。
     */
    public void notifyChangeHfpToMobile(boolean isAuto) {
        // Unlike the all-audio switch, this one does not set the changing flag.
        for (AudioChangeListener listener : mAudioChangeListeners) {
            listener.changeHfpToMobile(isAuto);
        }
    }

    /**
     * 通知切换Modem到手机
     */
    public void notifyChangeVirtualModem() {
        for (AudioChangeListener listener : mAudioChangeListeners) {
            listener.changeVirtualModem();
        }
    }

    public void addAudioChangeListener(AudioChangeListener listener) {
        if (listener == null) {
            return;
        }
        // The contains check skips duplicates, so a listener added twice is still called once per
        // notification. The same rule holds for the other two lists.
        if (!mAudioChangeListeners.contains(listener)) {
            mAudioChangeListeners.add(listener);
        }
    }

    public void removeAudioChangeListener(AudioChangeListener listener) {
        if (listener == null) {
            return;
        }
        // Removing a listener that was never added changes nothing.
        mAudioChangeListeners.remove(listener);
    }

    public void addDefaultDeviceSwitchListener(DefaultDeviceSwitchAudioChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (!mDefaultDeviceSwitchListeners.contains(listener)) {
            mDefaultDeviceSwitchListeners.add(listener);
        }
    }

    public void removeDefaultDeviceSwitchListener(DefaultDeviceSwitchAudioChangeListener listener) {
        if (listener == null) {
            return;
        }
        mDefaultDeviceSwitchListeners.remove(listener);
    }

    public void addAudioOutputChangeListener(AudioOutputChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (!mAudioOutputListeners.contains(listener)) {
            mAudioOutputListeners.add(listener);
        }
    }

    public void removeAudioOutputChangeListener(AudioOutputChangeListener listener) {
        if (listener == null) {
            return;
        }
        mAudioOutputListeners.remove(listener);
    }

    public void setA2dpDevice(AudioDeviceInfo a2dpDevice) {
        // A null device is logged and ignored, keeping the previous device.
        if (a2dpDevice == null) {
            DraleRiaLog.info("-AudioChangeController: ", "setConnectA2dpDevice a2dp device is empty");
            return;
        }

        mA2dpDevice = a2dpDevice;
    }

    public void clearA2dpDevice() {
        mA2dpDevice = null;
    }

    /**
     * 设置音频设备类型.
     *
     * @param deviceType 音频设备类型
     */
    public void setAudioDeviceType(AudioDeviceType deviceType) {
        // Null is rejected with no change. Any other type is stored, and every output listener is
        // notified even when the type is unchanged.
        if (deviceType == null) {
            DraleRiaLog.warn("-AudioChangeController: ", "setNotificationSwitchState device type is null");
            return;
        }
        DraleRiaLog.info("-AudioChangeController: ", "setNotificationSwitchState deviceType = "
                + deviceType.getValue());
        mAudioDeviceType = deviceType;
        for (AudioOutputChangeListener listener : mAudioOutputListeners) {
            listener.onAudioOutputChanged(mAudioDeviceType);
        }
    }

    /**
     * 车机A2DP设备已连接，结束车外状态
     */
    public void handleA2dpDeviceAdded() {
        DraleRiaLog.info("-AudioChangeController: ", "handleA2dpDeviceAdded");
        mIsOutCar = false;
    }

    /**
     * 设置车外状态
     *
     * @param isOutCar 是否处于车外
     */
    public void setOutCarState(boolean isOutCar) {
        mIsOutCar = isOutCar;
    }

    /**
     * 刷新HFP状态
     *
     * @param isHfpOn HFP是否连接
     */
    public void updateHfpState(boolean isHfpOn) {
        DraleRiaLog.info("-AudioChangeController: ", "updateHfpState " + isHfpOn);
        mIsHfpOn = isHfpOn;
    }

    /**
     * 通知音频输出设备变化，监听者收到当前的音频设备类型
     */
    public void notifyAudioDeviceChanged() {
        // Sends the stored type again without changing it, for example to update listeners that
        // registered late.
        for (AudioOutputChangeListener listener : mAudioOutputListeners) {
            listener.onAudioOutputChanged(mAudioDeviceType);
        }
    }

    public AudioDeviceInfo getA2dpDevice() {
        return mA2dpDevice;
    }

    public boolean hasA2dpDevice() {
        return mA2dpDevice != null;
    }

    public AudioDeviceType getAudioDeviceType() {
        return mAudioDeviceType;
    }

    public boolean isCarAudio() {
        // Only DEVICE_CAR counts; DEVICE_BLUETOOTH gives false here.
        return getAudioDeviceType() == AudioDeviceType.DEVICE_CAR;
    }

    /**
     * 音频是否正在切换
     *
     * @return true while the listeners are moving the audio
     */
    public boolean isAudioChanging() {
        return mIsAudioChanging;
    }

    /**
     * 音频是否已从车机切走. The stored type is the device that the next switch goes to, so the
     * audio has left the car when that is the car or the car's bluetooth.
     *
     * @return true when the audio plays on the phone
     */
    public boolean isAudioChanged() {
        // DEVICE_PHONE and DEVICE_PHONE_SPEAKER give false; the other two types give true.
        return mAudioDeviceType == AudioDeviceType.DEVICE_CAR || mAudioDeviceType == AudioDeviceType.DEVICE_BLUETOOTH;
    }

    /**
     * Audio切换监听
     */
    public interface AudioOutputChangeListener {
        /**
         * Audio输出切换
         *
         * @param type 音频类型
         */
        void onAudioOutputChanged(AudioDeviceType type);
    }

    /**
     * 默认输出设备切换监听
     */
    public interface DefaultDeviceSwitchAudioChangeListener {
        /**
         * 音频切换
         *
         * @param isDraleRia 是否是车机侧音频 true,车机 false,手机
         */
        void onDeviceAudioChangeChanged(boolean isDraleRia);
    }
}
