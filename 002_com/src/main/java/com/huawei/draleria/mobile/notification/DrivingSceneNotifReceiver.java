/*
 * Handles the broadcasts sent by the driving-scene notification: opening the phone UI, stopping
 * the scene, and refreshing the live notification. DrivingSceneNotifManager registers it when
 * binding its service and unregisters it on cancel. Registration requires senders to hold
 * PERMISSION_DRALERIA_NOTIFICATION.
 */
package com.huawei.draleria.mobile.notification;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;
import com.huawei.draleria.mobile.MobileLifecycleManager;

import mode.ModeSwitchContext;

import app.util3.DraleRiaLog;

import splitscreen.AutoSplitScreenModeManager;

/**
 * 驾驶场景通知广播接收器
 *
 */
class DrivingSceneNotifReceiver extends BaseNotificationReceiver {
    @Override
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(NotificationConstants.ACTION_LAUNCH_MOBILE_ACTIVITY);
        filter.addAction(NotificationConstants.ACTION_DRIVING_SCENE_START);
        filter.addAction(NotificationConstants.ACTION_STOP_DRIVING_SCENE);
        // Registered on the application context, which BaseNotificationReceiver.unregister also
        // uses; a null scheduler delivers onReceive on the main thread.
        CarApplication.getAppContext().registerReceiver(this, filter,
                NotificationConstants.PERMISSION_DRALERIA_NOTIFICATION, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are dropped here, before the switch, which would throw on a
        // null string.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            DraleRiaLog.w("DrivingSceneNtfReceiver ", "onReceive: intent or action is null!");
            return;
        }

        String action = intent.getAction();
        switch (action) {
            case NotificationConstants.ACTION_LAUNCH_MOBILE_ACTIVITY:
                DraleRiaLog.d("DrivingSceneNtfReceiver ", "receive launcher mobile activity action");
                // In an unsupported landscape state this check also shows the toast and the
                // unsupported notice.
                if (!canLaunchActivity()) {
                    return;
                }
                // With split screen supported and the phone app already in the foreground, tapping
                // the notification does nothing.
                if (AutoSplitScreenModeManager.getInstance().isSupportSplit()
                        && MobileLifecycleManager.getInstance().isMobileAppInForeground()) {
                    DraleRiaLog.d("DrivingSceneNtfReceiver ", "SplitWindowActivity is visible, do nothing");
                    return;
                }
                // Launches the phone app with a report bundle marking the notification button as
                // the source.
                MobileLifecycleManager.getInstance().launchMobileAppWithOptions(context, true, false,
                        DrivingModeReportHelper.createUserBundle(null,
                                DrivingModeReportHelper.LauncherUser.NOTIFICATION_BUTTON));
                break;
            case NotificationConstants.ACTION_STOP_DRIVING_SCENE:
                DraleRiaLog.d("DrivingSceneNtfReceiver ", "receive stop driving scene action");
                // Leaves the scene only when a mode is active; in IDLE the tap is ignored and
                // nothing is reported.
                if (ModeSwitchContext.getInstance().getCurrentModeName() != ModeName.IDLE) {
                    DrivingModeReportHelper.reportExitUser(DrivingModeReportHelper.ExitUser.NOTICATION_BUTTON);
                    ModeSwitchContext.getInstance().acceptAction(UserAction.STOP_PHONE_APP);
                }
                break;
            case NotificationConstants.ACTION_DRIVING_SCENE_START:
                // Re-posts the live notification only if it is showing and live style is on.
                DrivingSceneNotifManager.getInstance().updateLiveNotification();
                break;
            default:
                DraleRiaLog.w("DrivingSceneNtfReceiver ", "not matched action:" + action);
                break;
        }
    }
}
