/*
 * Connects the platform DeviceManager to an OnDeviceChangeListener, reporting trusted car devices
 * as they come online and any device that goes offline. Setting a non-null listener starts
 * initialization. The asynchronous init callback, on result 0, marks the controller initialized,
 * pushes the current trusted device list and then registers the state callback. The initialized
 * flag gates list notification, callback registration and teardown. release unregisters,
 * uninitializes, releases the manager and drops the listener, in that order.
 */
package com.huawei.draleria.mdmp.dm;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.hwdevicemanager.DeviceManager;
import com.huawei.hwdevicemanager.IDeviceStateCallback;
import com.huawei.hwdevicemanager.IInitCallback;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import app.util3.DraleRiaLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceManagerController {
    /**
     * onDeviceAdd is called only for devices of type CAR, both from the initial trusted list and
     * from online events. onDeviceRemove is called for every offline device whatever its type, so
     * a listener can get removals for devices it never saw added. Both receive a DeviceInfo built
     * by convertDevice.
     */
    public interface OnDeviceChangeListener {
        /**
         * 添加设备方法
         *
         * @param info 设备信息
         */
        void onDeviceAdd(DeviceInfo info);

        /**
         * 删除设备方法
         *
         * @param info 设备信息
         */
        void onDeviceRemove(DeviceInfo info);
    }

    private static final String TAG = "DeviceManagerController ";

    /**
     * Passed as the caller package to every DeviceManager call, and also as the target package in
     * the query and callback condition bundles.
     */
    private static final String DRALERIA_PACKAGE_NAME = "com.huawei.draleria";

    private static final String KEY_TARGET_PKG_NAME = "targetPkgName";

    /**
     * Becomes true only in onInitDone with result 0, and false only after an uninit that returns
     * 0. It is written from the init callback as well as from the caller's own methods.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Stays null until initDeviceManager reaches getInstance, which is why release checks it
     * before calling release.
     */
    private DeviceManager deviceManager;

    private Context context;

    private OnDeviceChangeListener listener;

    /**
     * Kept so that unInitDeviceManager can hand back the same callback object that was passed at
     * init.
     */
    private IInitCallback initCallback;

    /**
     * Kept so that the unregister call passes the same instance that was registered.
     */
    private IDeviceStateCallback deviceStateCallback;

    /**
     * A null input yields an empty DeviceInfo rather than null, so listeners never receive null.
     * The device id becomes the hashed id and the device name becomes the address.
     */
    private DeviceInfo convertDevice(DeviceBasicInfo basicDeviceInfo) {
        DeviceInfo deviceInfo = new DeviceInfo();
        if (basicDeviceInfo == null) {
            return deviceInfo;
        }
        deviceInfo.setHashedDeviceId(basicDeviceInfo.getDeviceId());
        deviceInfo.setAddress(basicDeviceInfo.getDeviceName());
        return deviceInfo;
    }

    /**
     * 初始化dm
     *
     */
    private void initDeviceManager() {
        // The flag turns true only once onInitDone reports success, so this check skips setup only
        // after a successful init has been reported.
        if (this.initialized.get()) {
            DraleRiaLog.warn(TAG, "dm is already initialized, no need to init again");
            return;
        }
        if (this.context == null) {
            DraleRiaLog.warn(TAG, "context is null");
            return;
        }
        try {
            this.deviceManager = DeviceManager.getInstance(this.context);
            this.createInitCallback();
            // The returned value is only logged. Whether init succeeded is decided later by
            // onInitDone.
            int initResult = deviceManager.initDeviceManager(DRALERIA_PACKAGE_NAME, this.initCallback);
            DraleRiaLog.info(TAG, "initDeviceManager: function call result:" + initResult);
        } catch (SecurityException e) {
            DraleRiaLog.error(TAG, "initDeviceManager: has no permission to call initDeviceManager");
        }
    }

    private void createInitCallback() {
        this.initCallback = new IInitCallback() {
            @Override
            public void onInitDone(int result) {
                DraleRiaLog.info(TAG, "onInitDone result: " + result);
                // Only result 0 counts as success. Any other result, like onException, leaves the
                // flag false, so every gated method keeps returning early.
                if (result == 0) {
                    // The flag is set first because notifyDeviceList and
                    // registerDeviceStateCallback both return early while it is false.
                    DeviceManagerController.this.initialized.set(true);
                    notifyDeviceList();
                    registerDeviceStateCallback();
                }
            }

            @Override
            public void onException(int errorcode) {
                DraleRiaLog.warn(TAG, "onException errorCode: " + errorcode);
            }
        };
    }

    /**
     * 通知设备
     *
     */
    private void notifyDeviceList() {
        if (null == this.listener) {
            DraleRiaLog.warn(TAG, "listener is null, no need to notify");
            return;
        }
        if (!this.initialized.get()) {
            DraleRiaLog.warn(TAG, "notifyDeviceList dm not Initialized");
            return;
        }
        // The query asks for devices trusted for this package, with sortType 0.
        Bundle queryCondition = new Bundle();
        queryCondition.putString(KEY_TARGET_PKG_NAME, DRALERIA_PACKAGE_NAME);
        queryCondition.putInt("sortType", 0);
        List<DeviceBasicInfo> list = this.deviceManager.getTrustedDeviceList(DRALERIA_PACKAGE_NAME, queryCondition);
        // Non-car devices in the trusted list are skipped, so the listener only hears about cars.
        for (DeviceBasicInfo deviceBasicInfo : list) {
            if (deviceBasicInfo.getDeviceType() == DeviceBasicInfo.DeviceType.CAR) {
                this.listener.onDeviceAdd(this.convertDevice(deviceBasicInfo));
            }
        }
    }

    /**
     * 注册设备状态回调
     *
     */
    private void registerDeviceStateCallback() {
        if (!this.initialized.get()) {
            DraleRiaLog.warn(TAG, "registerDeviceStateCallback dm not Initialized");
            return;
        }
        Bundle callbackCondition = new Bundle();
        callbackCondition.putString(KEY_TARGET_PKG_NAME, DRALERIA_PACKAGE_NAME);
        this.deviceStateCallback = new IDeviceStateCallback() {
            @Override
            public void onDeviceOnline(DeviceBasicInfo deviceInfo) {
                if (deviceInfo == null) {
                    return;
                }
                DraleRiaLog.info(TAG, "onDeviceOnline: " + deviceInfo.getDeviceName());
                if (DeviceManagerController.this.listener != null
                        && deviceInfo.getDeviceType() == DeviceBasicInfo.DeviceType.CAR) {
                    DeviceManagerController.this.listener
                            .onDeviceAdd(DeviceManagerController.this.convertDevice(deviceInfo));
                }
            }

            @Override
            public void onDeviceOffline(DeviceBasicInfo deviceInfo) {
                if (deviceInfo == null) {
                    return;
                }
                DraleRiaLog.info(TAG, "onDeviceOffline: " + deviceInfo.getDeviceName());
                if (DeviceManagerController.this.listener != null) {
                    DeviceManagerController.this.listener
                            .onDeviceRemove(DeviceManagerController.this.convertDevice(deviceInfo));
                }
            }
        };
        // The registration result is only logged; a failed registration leaves the controller
        // initialized but without state events.
        int registerResullt = deviceManager.registerDeviceStateCallback(DRALERIA_PACKAGE_NAME, callbackCondition,
                this.deviceStateCallback);
        DraleRiaLog.info(TAG, "registerDeviceStateCallback result: " + registerResullt);
    }

    private void unInitDeviceManager() {
        if (!this.initialized.get()) {
            DraleRiaLog.warn(TAG, "unInitDeviceManager dm not Initialized");
            return;
        }
        try {
            // If the result is nonzero the flag stays true, so later calls still treat the manager
            // as initialized.
            int unInitResult = deviceManager.unInitDeviceManager(DRALERIA_PACKAGE_NAME, this.initCallback);
            DraleRiaLog.info(TAG, "unInitDeviceManager: function call result:" + unInitResult);
            if (unInitResult == 0) {
                this.initialized.set(false);
            }
        } catch (SecurityException e) {
            DraleRiaLog.error(TAG, "unInitDeviceManager: has no permission to call unInitDeviceManager");
        }
    }

    private void unregisterDeviceStateCallback() {
        if (!this.initialized.get()) {
            DraleRiaLog.warn(TAG, "unregisterDeviceStateCallback dm not Initialized");
            return;
        }
        int registerResullt = deviceManager.unregisterDeviceStateCallback(DRALERIA_PACKAGE_NAME, this.deviceStateCallback);
        DraleRiaLog.info(TAG, "unregisterDeviceStateCallback result: " + registerResullt);
    }

    /**
     * release method
     *
     */
    public void release() {
        // Unregistering has to come before uninit, because a successful uninit clears the flag and
        // unregisterDeviceStateCallback would then return early.
        this.unregisterDeviceStateCallback();
        this.unInitDeviceManager();
        if (deviceManager != null) {
            deviceManager.release();
        }
        // With the listener gone, any late online or offline event fails the listener null check
        // and does nothing.
        this.listener = null;
    }

    /**
     * set on device change listener
     *
     * @param onDeviceChangeListener onDeviceChangeListener
     */
    public void setOnDeviceChangeListener(
            @Nullable OnDeviceChangeListener onDeviceChangeListener) {
        // The listener is stored before init so that the notifyDeviceList run from onInitDone can
        // see it. Passing null only clears the listener and does not tear anything down.
        this.listener = onDeviceChangeListener;
        if (onDeviceChangeListener != null) {
            initDeviceManager();
        }
    }

    /**
     * Only stores the context; nothing happens until a non-null listener is set. With a null
     * context, init is a logged no-op.
     */
    public DeviceManagerController(Context context) {
        this.context = context;
    }
}
