/*
 * Decides whether keyboard input should be disabled while driving by combining a car whitelist
 * with the car's driving mode. init() reads the connected car's model id and starts the
 * downloader, whose onSupportedCarsChanged results are posted to the main handler.
 * onSupportedCarsUpdated then registers for driving-mode callbacks when the car enters the
 * whitelist and unregisters when it leaves. isKeyboardInputDisabled reports true only while the
 * car is supported and the last driving mode read was 0. Each flip of the flag is pushed to every
 * SafeDriveRestrictionInfoCallback, and mDestroyed drops whitelist results that arrive after
 * destroy() or before a successful init().
 */
package com.huawei.hicar.common.app.safedrive;

import android.text.TextUtils;

import androidx.annotation.MainThread;

import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.drivingmode.interfaces.DrivingModeCallBack;
import com.huawei.hicar.mdmp.cardata.drivingmode.interfaces.IDrivingModeMgr;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import app.cardata.CarDataChannelManager;

import app.exception.CarChannelNotFoundException;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 驾驶安全管理类 负责整合驾驶模式状态与白名单的信息、决定是否禁止会导致分心的行为
 *
 */
public class SafeDrivingManager implements SafeDrivingSupportedCarDownloader.LoadCallback,
        DrivingModeCallBack {
    private static SafeDrivingManager sInstance = null;

    private SafeDrivingSupportedCarDownloader mDownloader = new SafeDrivingSupportedCarDownloader();

    private String mCarModelId = null;

    private boolean mCarSupported = false;

    /**
     * Starts true, so whitelist results that arrive before a successful init() are dropped. init()
     * clears it only when a model id is available.
     */
    private boolean mDestroyed = true;

    private boolean mDrivingModeRegistered = false;

    /**
     * Can be true only while the car is supported, and isKeyboardInputDisabled still ANDs it with
     * mCarSupported.
     */
    private boolean mKeyboardInputDisabled;

    private CopyOnWriteArrayList<SafeDriveRestrictionInfoCallback> mCallbacks = new CopyOnWriteArrayList<>();

    public static synchronized SafeDrivingManager getInstance() {
        if (sInstance == null) {
            sInstance = new SafeDrivingManager();
        }
        return sInstance;
    }

    private SafeDrivingManager() {
    }

    @Override
    public void onSupportedCarsChanged(Set<String> supportedCars) {
        // A null set is treated as empty, which marks the car unsupported. The update is posted so
        // that whitelist handling runs on the main handler's thread.
        Set<String> cars = supportedCars == null ? new HashSet<>(0) : supportedCars;
        TaskExecutor.getInstance().getMainHandler().post(
                () -> onSupportedCarsUpdated(cars));
    }

    private void onSupportedCarsUpdated(Set<String> supportedCars) {
        if (mDestroyed) {
            DraleRiaLog.debug("SafeDrivingManager ",
                    "onSupportedCarsChanged with destroyed!");
            return;
        }
        boolean isPreviousCarSupported = mCarSupported;
        boolean previousDisabled = mKeyboardInputDisabled;
        // Example: model "A" with whitelist {"A","B"} becomes supported. A later whitelist of
        // {"B"} makes it unsupported and clears the disabled flag right here.
        if (supportedCars.contains(mCarModelId)) {
            mCarSupported = true;
        } else {
            mCarSupported = false;
            mKeyboardInputDisabled = false;
        }
        // Only transitions act. Supported to unsupported unregisters; unsupported to supported
        // registers and reads the current mode. Staying in the same state keeps the existing
        // registration.
        if (isPreviousCarSupported && !mCarSupported) {
            unregisterDrivingMode();
        }
        if (!isPreviousCarSupported && mCarSupported) {
            registerDrivingMode();
        }
        // Compares against the value captured before this update, so one whitelist update notifies
        // listeners at most once, even though unregisterDrivingMode also checks.
        notifyKeyboardInputChange(previousDisabled);
    }

    private void notifyKeyboardInputChange(boolean previousDisabled) {
        // Fires only when the flag flipped. Example: previous false, then mode 0 arrives for a
        // supported car, giving true and one callback per listener.
        if (previousDisabled != mKeyboardInputDisabled) {
            for (SafeDriveRestrictionInfoCallback callback : mCallbacks) {
                callback.onDisableKeyBoardInputChange(mKeyboardInputDisabled);
            }
        }
    }

    private void unregisterDrivingMode() {
        if (mDrivingModeRegistered) {
            try {
                IDrivingModeMgr drivingModeMgr = CarDataChannelManager.getInstance()
                        .getDrivingModeMgr();
                drivingModeMgr.unRegisterCallback(this);
            } catch (CarChannelNotFoundException exception) {
                DraleRiaLog.error("SafeDrivingManager ",
                        "CarChannelNotFoundException in onSupportedCarsChanged");
            }
            // Cleared even when the channel lookup failed, so a later registerDrivingMode will try
            // to register again.
            mDrivingModeRegistered = false;
        }
        boolean previousDisabled = mKeyboardInputDisabled;
        mKeyboardInputDisabled = false;
        notifyKeyboardInputChange(previousDisabled);
    }

    private void registerDrivingMode() {
        try {
            IDrivingModeMgr drivingModeMgr = CarDataChannelManager.getInstance()
                    .getDrivingModeMgr();
            // Prevents double registration, while the mode is re-read on every call. On
            // CarChannelNotFoundException, both the flag and the registration state are left
            // unchanged.
            if (!mDrivingModeRegistered) {
                drivingModeMgr.registerCallback(this);
                mDrivingModeRegistered = true;
            }
            // Driving mode 0 disables keyboard input, and any other value enables it.
            mKeyboardInputDisabled = drivingModeMgr.getDrivingMode() == 0;
        } catch (CarChannelNotFoundException exception) {
            DraleRiaLog.error("SafeDrivingManager ",
                    "CarChannelNotFoundException in onSupportedCarsChanged");
        }
    }

    /**
     * 销毁
     */
    @MainThread
    public void destroy() {
        // Resets all state first, then unregisters with the channel whether or not a callback was
        // registered. The callback list is kept, and listeners are not told that the flag was
        // reset.
        mDestroyed = true;
        mCarModelId = null;
        mDownloader.setLoadCallback(null);
        mCarSupported = false;
        mDrivingModeRegistered = false;
        mKeyboardInputDisabled = false;
        try {
            IDrivingModeMgr drivingModeMgr = CarDataChannelManager.getInstance()
                    .getDrivingModeMgr();
            drivingModeMgr.unRegisterCallback(this);
        } catch (CarChannelNotFoundException exception) {
            DraleRiaLog.error("SafeDrivingManager ",
                    "CarChannelNotFoundException in destroy");
        }
    }

    /**
     * 判断是否禁止使用需要键盘输入的功能
     *
     * @return true则应禁用需要键盘输入的功能
     */
    public boolean isKeyboardInputDisabled() {
        return mCarSupported && mKeyboardInputDisabled;
    }

    /**
     * 添加驾驶安全回调
     *
     * @param callback 安全驾驶回调
     */
    public void addCallback(SafeDriveRestrictionInfoCallback callback) {
        if (callback == null) {
            return;
        }
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    /**
     * 初始化
     */
    @MainThread
    public void init() {
        // If the model id is missing, the manager stays destroyed and no load starts, so later
        // whitelist results are ignored.
        mDrivingModeRegistered = false;
        Optional<String> modelId = ConnectionManager.getInstance().getCarModeId();
        mCarModelId = modelId.orElse(null);
        if (TextUtils.isEmpty(mCarModelId)) {
            DraleRiaLog.warn("SafeDrivingManager ", "invalid car model id");
            return;
        }
        mDestroyed = false;
        mDownloader.setLoadCallback(this);
        // Loading runs on the downloader's handler thread, and the result comes back through
        // onSupportedCarsChanged.
        mDownloader.loadAsync();
    }

    /**
     * 移除驾驶安全回调
     *
     * @param callback 安全驾驶回调
     */
    public void removeCallback(SafeDriveRestrictionInfoCallback callback) {
        if (callback == null) {
            return;
        }
        if (mCallbacks.contains(callback)) {
            mCallbacks.remove(callback);
        }
    }

    @Override
    public void onDrivingModeChanged(int drivingMode) {
        // For an unsupported car the flag is forced to false whatever mode arrives, so a late
        // driving-mode callback cannot disable input.
        boolean previousDisabled = mKeyboardInputDisabled;
        if (mCarSupported) {
            mKeyboardInputDisabled = drivingMode == 0;
        } else {
            mKeyboardInputDisabled = false;
        }
        notifyKeyboardInputChange(previousDisabled);
    }
}
