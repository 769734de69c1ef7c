/*
 * Base for receivers that register once and unregister once, with a check used before opening the
 * phone UI from a notification. register sets the flag and calls the subclass's registerReceiver.
 * unregister clears the flag and unregisters from the application context, so subclasses must
 * register with that same context.
 */
package com.huawei.draleria.mobile.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.widget.Toast;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

import app.util3.DraleRiaLog;

import splitscreen.AutoSplitScreenModeManager;

import app.display4.ScreenUtils;

import app.mobile.MobileCommonManager;

import app.thread.TaskExecutor;

/**
 * 控制中心入口广播接收器基类
 *
 */
public abstract class BaseNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "BaseNotificationReceiver ";

    private static final long CANCEL_UNSUPPORTED_NTF_DELAY = 5000;

    private volatile boolean mIsRegistered = false;

    /**
     * Blocks launching only in landscape when car mode is inactive or split screen is supported.
     * In that case it shows a toast and an unsupported notification with the same text, and
     * removes that notification 5000 ms later on the main thread.
     */
    protected boolean canLaunchActivity() {
        Context context = CarApplication.getAppContext();
        if (ScreenUtils.isLandscape(context)) {
            if (!MobileCommonManager.isCarModeActive() || AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
                DraleRiaLog.d(TAG, "find orientation landscape, can not launch");
                String contentText = context.getResources().getString(R.string.driving_mode_not_supported);
                Toast.makeText(context, contentText, Toast.LENGTH_LONG).show();
                DrivingSceneNotifManager.getInstance().sendUnsupportedNotification(contentText);
                TaskExecutor.getInstance().getMainHandler().postDelayed(
                        () -> DrivingSceneNotifManager.getInstance().cancelUnsupportedNotification(),
                        CANCEL_UNSUPPORTED_NTF_DELAY);
                return false;
            }
        }
        return true;
    }

    protected abstract void registerReceiver();

    /**
     * 注册广播接收器
     */
    public void register() {
        // Repeated calls while already registered are ignored.
        if (mIsRegistered) {
            DraleRiaLog.d(TAG, "receiver is already registered");
            return;
        }
        mIsRegistered = true;
        registerReceiver();
    }

    /**
     * 解除注册广播接收器
     */
    public void unregister() {
        if (!mIsRegistered) {
            return;
        }
        mIsRegistered = false;
        CarApplication.getAppContext().unregisterReceiver(this);
    }
}
