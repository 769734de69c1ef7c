package com.huawei.draleria.common.changeaudio;

import android.media.AudioDeviceInfo;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.DefaultAppConfig;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import audioswitch.AudioSwitcher;

import log.LogUtil;

import connection.ConnectedDeviceInfo;

import vehicle.VehicleInfo;

/**
 * Audio change controller
 *
 */
public class AudioChangeController {
    /**
     * Copy-on-write lists let the notify loops run over a snapshot, so a listener may add or
     * remove listeners inside its callback without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<AudioChangeListener> changeListeners =
        new CopyOnWriteArrayList<AudioChangeListener>();

    private CopyOnWriteArrayList<AudioOutputChangeListener> outputChangeListeners =
        new CopyOnWriteArrayList<AudioOutputChangeListener>();

    private CopyOnWriteArrayList<DefaultDeviceSwitchAudioChangeListener> defaultSwitchListeners =
        new CopyOnWriteArrayList<DefaultDeviceSwitchAudioChangeListener>();

    private static AudioChangeController instance = null;

    /**
     * Until setDeviceType is called, output counts as the phone, so isCarDevice returns false.
     */
    private AudioDeviceType deviceType = AudioDeviceType.DEVICE_PHONE;

    private AudioDeviceInfo a2dpDevice = null;

    private AudioChangeController(){
    }

    /**
     * Audio output change listener.
     */
    public interface AudioOutputChangeListener {
        /**
         * Audio output is changed to other device.
         *
         * @param deviceType audio output device type
         */
        void onAudioOutputChanged(AudioDeviceType deviceType);
    }

    /**
     * Listener for audio changes of the default device.
     */
    public interface DefaultDeviceSwitchAudioChangeListener {
        /**
         * Audio of the default device changed.
         *
         * @param isMic isMic
         */
        void onDeviceAudioChangeChanged(boolean isMic);
    }

    /**
     * Remove all listener
     */
    private void clearListeners() {
        changeListeners.clear();
        outputChangeListeners.clear();
        defaultSwitchListeners.clear();
    }

    /**
     * Get instance by singleton
     *
     * @return AudioChangeController instance
     */
    public static synchronized AudioChangeController getInstance() {
        if (instance == null) {
            instance = new AudioChangeController();
        }
        return instance;
    }

    /**
     * Release instance
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.clearListeners();
            instance = null;
        }
    }

    /**
     * Set the audio output device type and notify the output listeners.
     *
     * @param type audio output device type
     */
    public void setDeviceType(AudioDeviceType type) {
        // A null type is ignored and nobody is notified; any non-null type notifies every output
        // listener, even when it equals the current one.
        if (type == null) {
            LogUtil.warn("-AudioChangeController: ", "setNotificationSwitchState device type is null");
            return;
        }
        LogUtil.info("-AudioChangeController: ", "setNotificationSwitchState deviceType = " + type.getValue());
        deviceType = type;
        for (AudioOutputChangeListener listener : outputChangeListeners) {
            listener.onAudioOutputChanged(deviceType);
        }
    }

    /**
     * Set the a2dp device.
     *
     * @param device a2dp device info
     */
    public void setA2dpDevice(AudioDeviceInfo device) {
        // Null never clears the stored device; use clearA2dpDevice for that.
        if (device == null) {
            LogUtil.info("-AudioChangeController: ", "setConnectA2dpDevice a2dp device is empty");
            return;
        }
        a2dpDevice = device;
    }

    /**
     * Clear a2dp device
     */
    public void clearA2dpDevice() {
        a2dpDevice = null;
    }

    /**
     * Send the audio device of the current connected device
     */
    public void syncDeviceAudio() {
        // Does nothing when no device is currently connected.
        DeviceInfo device = ConnectionManager.getInstance().getCurrentDevice();
        if (device == null) {
            return;
        }
        AudioSwitcher.getInstance().sendAudioDevice(CarApplication.getAppContext(),
                device.getDeviceId(), device.getDeviceType());
    }

    /**
     * Determine if there is a bluetooth device
     *
     * @return true if it has
     */
    public boolean hasBluetoothDevice() {
        // True only when connection info exists and its connected device list is non-empty.
        ConnectedDeviceInfo bluetoothDevice = ConnectionManager.getInstance().getConnectedDeviceInfo();
        if (bluetoothDevice == null || bluetoothDevice.getDeviceInfo() == null) {
            return false;
        }
        return !DefaultAppConfig.isCollectionEmpty(bluetoothDevice.getDeviceInfo().getConnectedDevices());
    }

    /**
     * Determine if there is a special product car device
     *
     * @return true if it has
     */
    public boolean isSpecialDeviceConnected() {
        Optional<VehicleInfo> vehicle = ConnectionManager.getInstance().getVehicleInfo();
        if (!vehicle.isPresent()) {
            return false;
        }
        Optional<String> productIdOpt = vehicle.get().getProductId();
        if (!productIdOpt.isPresent()) {
            return false;
        }
        String productId = productIdOpt.get();
        // Only these four product ids qualify, and then only while a bluetooth device is connected
        // as well.
        if (TextUtils.equals(productId, "0003F6") || TextUtils.equals(productId, "000421")
                || TextUtils.equals(productId, "000422") || TextUtils.equals(productId, "000464")) {
            return hasBluetoothDevice();
        }
        return false;
    }

    /**
     * Whether the device is car.
     *
     * @return true if device is car, else return false.
     */
    public boolean isCarDevice() {
        return getDeviceType() == AudioDeviceType.DEVICE_CAR;
    }

    /**
     * Whether the device has a2dp device.
     *
     * @return the a2dp device is not null.
     */
    public boolean hasA2dpDevice() {
        return a2dpDevice != null;
    }

    /**
     * Get the audio output device type.
     *
     * @return the device type
     */
    public AudioDeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * Get the a2dp device.
     *
     * @return the a2dp device
     */
    public AudioDeviceInfo getA2dpDevice() {
        return a2dpDevice;
    }

    /**
     * Add listener to the Application layer.
     */
    public void addChangeListener(AudioChangeListener listener) {
        if (listener == null) {
            return;
        }
        // Duplicates are ignored, so each listener gets one callback per notification.
        if (!changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    /**
     * Remove the media listener from the Application layer.
     */
    public void removeChangeListener(AudioChangeListener listener) {
        if (listener == null) {
            return;
        }
        // Removing a listener that was never added is a no-op.
        if (changeListeners.contains(listener)) {
            changeListeners.remove(listener);
        }
    }

    /**
     * Add audio default device switch listener to the Application layer.
     */
    public void addDefaultDeviceSwitchListener(DefaultDeviceSwitchAudioChangeListener defaultSwitchListener) {
        if (defaultSwitchListener == null) {
            return;
        }
        if (!defaultSwitchListeners.contains(defaultSwitchListener)) {
            defaultSwitchListeners.add(defaultSwitchListener);
        }
    }

    /**
     * Remove audio default device switch listener from the Application layer.
     */
    public void removeDefaultDeviceSwitchListener(DefaultDeviceSwitchAudioChangeListener defaultSwitchListener) {
        if (defaultSwitchListener == null) {
            return;
        }
        if (defaultSwitchListeners.contains(defaultSwitchListener)) {
            defaultSwitchListeners.remove(defaultSwitchListener);
        }
    }

    /**
     * Add audio output listener to the Application layer.
     */
    public void addAudioOutputListener(AudioOutputChangeListener outputChangeListener) {
        if (outputChangeListener == null) {
            return;
        }
        if (!outputChangeListeners.contains(outputChangeListener)) {
            outputChangeListeners.add(outputChangeListener);
        }
    }

    /**
     * Remove audio output listener from the Application layer.
     */
    public void removeAudioOutputListener(AudioOutputChangeListener outputChangeListener) {
        if (outputChangeListener == null) {
            return;
        }
        if (outputChangeListeners.contains(outputChangeListener)) {
            outputChangeListeners.remove(outputChangeListener);
        }
    }

    /**
     * Notify default device switch listeners that the device audio changed.
     *
     * @param mIsNotifyMobile is notify mobile
     */
    public void notifyDefaultDeviceAudioChanged(boolean mIsNotifyMobile) {
        // Callbacks run synchronously on the caller's thread in registration order, so a slow
        // listener delays the rest.
        for (DefaultDeviceSwitchAudioChangeListener listener : defaultSwitchListeners) {
            listener.onDeviceAudioChangeChanged(mIsNotifyMobile);
        }
    }

    /**
     * Notify all device media state switches to mobile phones.
     *
     * @param allAudioToMobile is all audio to mobile
     */
    public void notifyAllAudioToMobile(boolean allAudioToMobile) {
        for (AudioChangeListener listener : changeListeners) {
            listener.changeAllAudioToMobile(allAudioToMobile);
        }
    }

    /**
     * Notify device hfp state switches to mobile phones.
     *
     * @param hfpToMobile is hfp to mobile
     */
    public void notifyHfpToMobile(boolean hfpToMobile) {
        for (AudioChangeListener listener : changeListeners) {
            listener.changeHfpToMobile(hfpToMobile);
        }
    }

    /**
     * Notify virtual modem state switches to mobile phones.
     */
    public void notifyVirtualModem() {
        for (AudioChangeListener listener : changeListeners) {
            listener.changeVirtualModem();
        }
    }
}
