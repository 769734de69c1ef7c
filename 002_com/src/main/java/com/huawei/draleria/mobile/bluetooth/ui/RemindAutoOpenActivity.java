/*
 * Handles an intent from a context fence, and when reminders are still allowed and the fence
 * reports a Bluetooth device connecting, it checks that device in a background task and may launch
 * the dialog for it; onCreate calls finish on every path. It first forces the remind setting off
 * when a car device is connected and the switch wasn't changed by hand, and if the setting is off
 * it posts a fence clear and stops. Otherwise it starts a handler thread, updates the session
 * timestamp and, for state "connected" on fence "bluetooth_device_fence", passes the address to
 * handleFenceMac. autoConnectDevice then checks the whitelist and the three gates in canAutoOpen,
 * or unregisters the fence of a device that is not listed.
 */
package com.huawei.draleria.mobile.bluetooth.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.huawei.draleria.R;
import com.huawei.draleria.base.CarSessionManager;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mobile.bluetooth.BluetoothDialogMgr;
import com.huawei.draleria.settings.BaseActivity;

import app.mobile.SettingsHelper;

import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;

import app.remind.BluetoothInfoHelper;
import app.remind.BluetoothRemindCache;

import app.bluetooth.ContextAwarenessMgr;

import app.thread.TaskExecutor;

import java.util.concurrent.TimeUnit;
import com.huawei.hicar.common.CommonUtil;

public class RemindAutoOpenActivity extends BaseActivity {
    private static final String TAG = "RemindAutoOpenActivity ";

    /**
     * Backed by a background HandlerThread made in ensureHandlerThread; onDestroy quits its looper
     * and clears the field.
     */
    private Handler handler = null;

    private void autoConnectDevice(String mac) {
        // If init leaves the cache uninitialized, the device is neither launched nor has its fence
        // removed.
        BluetoothRemindCache.getInstance().init();
        if (!BluetoothRemindCache.getInstance().isInitialized()) {
            return;
        }
        boolean isValid = BluetoothInfoHelper.isDeviceInWhiteList(mac);
        DraleRiaLog.debug(TAG, "is valid device: " + isValid);

        if (isValid) {
            // A whitelisted device is launched only when canAutoOpen passes; failing a gate leaves
            // its fence registered.
            if (canAutoOpen()) {
                BluetoothDialogMgr.getInstance().launchActivity(mac);
            }
        } else {
            // An address outside the whitelist has its MAC fence unregistered.
            ContextAwarenessMgr.getInstance().unregisterMacFence(mac);
        }
    }

    private void launchForMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        // The check runs on TaskExecutor and can complete after this activity has finished, since
        // callers finish right after this call.
        TaskExecutor.getInstance().execute(() -> autoConnectDevice(mac));
    }

    private void ensureHandlerThread() {
        if (handler != null) {
            return;
        }
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        Looper looper = thread.getLooper();
        // getLooper can return null, leaving handler null, so a later call would start another
        // thread.
        if (looper == null) {
            return;
        }
        handler = new Handler(looper);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DraleRiaLog.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        boolean isConnectedToCar = BluetoothInfoHelper.hasConnectedDevices();
        boolean isManualChanged = BluetoothInfoHelper.isSwitchOn();
        // With a car device connected and no manual switch change, the setting is forced to false,
        // so the read below returns false and the activity clears fences and finishes.
        if (isConnectedToCar && !isManualChanged) {
            SettingsHelper.putBoolean(BluetoothInfoHelper.getRemindTitle(), false);
        }
        // An unset remind setting defaults to true, so reminders start out allowed.
        boolean isUserAgree = SettingsHelper.getBoolean(BluetoothInfoHelper.getRemindTitle(), true);
        DraleRiaLog.debug(TAG, "is connected to car: " + isConnectedToCar
                + " ,isManualChangedSwitch: " + isManualChanged + " ,is user agree: " + isUserAgree);
        if (!isUserAgree) {
            ContextAwarenessMgr.getInstance().postClearFences();
            finish();
            return;
        }
        ensureHandlerThread();
        CarSessionManager.getInstance().updateTimestamp();

        String fenceName = IntentWrapperUtils.getStringExtra(intent, "fence_name");
        // The literal is the receiver, so a missing state extra fails the check and finishes
        // without a crash.
        if (!"connected".equals(IntentWrapperUtils.getStringExtra(intent, "state"))) {
            finish();
            return;
        }

        if ("bluetooth_device_fence".equals(fenceName)) {
            String mac = IntentWrapperUtils.getStringExtra(intent, "address");
            DraleRiaLog.debug(TAG, "fence args: " + CommonUtil.maskNumber(mac));
            handleFenceMac(mac);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.getLooper().quitSafely();
            handler = null;
        }
        super.onDestroy();
    }

    private void handleFenceMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            DraleRiaLog.warn(TAG, "mac is empty, not launch");
        } else if (ConnectionManager.getInstance().getCurrentDevice() != null
                    && ConnectionManager.getInstance().getCurrentDevice().getStatus() == 5) {
            DraleRiaLog.debug(TAG, "current states is input pin code");
            finish();
        } else {
            launchForMac(mac);
            finish();
        }
    }
    private boolean canAutoOpen() {
        boolean isSupport = SettingsHelper.getBoolean(getResources().getString(R.string.emui_new_multi_screen),
                false);
        if (!isSupport) {
            DraleRiaLog.debug(TAG, "not launch for statement is not signed");
            return false;
        }
        // The three gates are checked in order and the first failure is logged: the multi-screen
        // setting must be true, the last exit must be far enough back, and "firstrun" must be
        // false.
        if (!isLaunchIntervalOk()) {
            DraleRiaLog.debug(TAG, "not launch for launch too fast");
            return false;
        }
        // "firstrun" defaults to true, so a flag that was never written blocks the launch.
        boolean isFirstRun = SettingsHelper.getBoolean("firstrun", true);
        if (isFirstRun) {
            DraleRiaLog.debug(TAG, "not launch for Disclaimer is not signed");
            return false;
        }
        return true;
    }

    private boolean isLaunchIntervalOk() {
        long lastExitTime = SettingsHelper.getLong("last_exit_time", 0L);
        DraleRiaLog.debug(TAG, "last exit time: " + lastExitTime);
        // A stored 0 means no exit time was recorded, which always allows the launch.
        if (lastExitTime == 0) {
            return true;
        }
        // The absolute difference must exceed 3000 ms: an exit 2000 ms ago returns false, 5000 ms
        // returns true, and a clock set back still yields a positive gap.
        long timeInternal = Math.abs(System.currentTimeMillis() - lastExitTime);
        return timeInternal > TimeUnit.SECONDS.toMillis(3);
    }
}
