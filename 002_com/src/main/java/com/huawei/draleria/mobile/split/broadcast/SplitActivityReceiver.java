/*
 * Handles the broadcasts that control the split-screen activity: finishing it, moving its task to
 * the front, recording the recent media package and showing an exit dialog. The receiver holds the
 * activity only through a weak reference and ignores intents that have no action or that arrive
 * after the activity is gone. Each action maps to one branch, and any other action is only logged.
 */
package com.huawei.draleria.mobile.split.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.mobile.MobileCommonManager;
import id.SplitStartHelper;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.mobile.split.SplitWindowActivity;
import com.huawei.draleria.mobile.MobileLifecycleManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * 分屏页面广播事件监听：关闭分屏页面、移到前台、更新最近媒体应用、驾驶模式不支持
 */
public class SplitActivityReceiver extends BroadcastReceiver {
    private static final String TAG = "SplitActivityReceiver ";

    /**
     * A weak reference, so a registered receiver does not keep the activity in memory after it is
     * destroyed.
     */
    private final WeakReference<SplitWindowActivity> activityRef;

    public SplitActivityReceiver(SplitWindowActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!IntentWrapperUtils.hasAction(intent)) {
            DraleRiaLog.warn(TAG, "onReceive intent is null");
            return;
        }
        SplitWindowActivity activity = activityRef.get();
        // Once the activity has been collected, broadcasts are dropped without any work.
        if (activity == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.huawei.draleria.activity.finish".equals(action)) {
            DrivingModeReportHelper.ExitUser exitUser = null;
            Serializable exitType = intent.getSerializableExtra("exit_drive_mode_type");
            // The exit type is reported only when the extra really is an ExitUser; otherwise the
            // log shows a null exit user.
            if (exitType != null && exitType instanceof DrivingModeReportHelper.ExitUser) {
                exitUser = (DrivingModeReportHelper.ExitUser) exitType;
                DrivingModeReportHelper.reportExitUser(exitUser);
            }
            DraleRiaLog.info(TAG, "receive msg to finish split widow ,exitUser:" + exitUser);
            // The home launcher is started only while the mobile app is in the foreground, before
            // the task is removed.
            if (MobileLifecycleManager.getInstance().isMobileAppInForeground()) {
                MobileCommonManager.launchUniHomeLauncher(CarApplication.getAppContext());
            }
            activity.finishAndRemoveTask();
        } else if ("com.huawei.draleria.activity.move.front".equals(action)) {
            ActivityManagerEx.moveTaskByType(CarApplication.getAppContext(), activity.getTaskId(),
                    0, null,
                    1);
        } else if ("com.huawei.draleria.UPDATE_RECENT_MEDIA_PKG".equals(action)) {
            String pkgName = intent.getStringExtra("pkgName");
            // The package is stored before the dock icon is refreshed, so the refresh runs after
            // the new value is set; a missing extra stores null.
            SplitStartHelper.getInstance().setRecentMediaPackage(pkgName);
            activity.updateDockAppIcon();
        } else if ("com.huawei.draleria.activity.unsupported".equals(action)) {
            String reason = intent.getStringExtra("drive_mode_unsupported_reason");
            // The reason is passed on as received and is null if the extra is absent.
            activity.showExitDialog(reason);
        } else {
            DraleRiaLog.warn(TAG, "unhandled action: " + action);
        }
    }
}
