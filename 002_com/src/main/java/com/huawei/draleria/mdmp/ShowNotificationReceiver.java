/*
 * Handles three notification actions for the car connection: disconnect, refresh the live
 * notification, and open a screen. registerReceiver subscribes this receiver to those actions
 * behind a permission, and onReceive dispatches each one. Launching picks ExclusiveActivity when
 * split screen is supported and CarSetting with the current device otherwise.
 */
package com.huawei.draleria.mdmp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import app.connect.ConnectNotificationManager;
import app.report.ConnectTimeReporter;
import splitscreen.AutoSplitScreenModeManager;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.mobile.ExclusiveActivity;
import com.huawei.draleria.mobile.notification.BaseNotificationReceiver;
import com.huawei.draleria.settings.car.CarSetting;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.mdmp.ConnectionManager;

public class ShowNotificationReceiver extends BaseNotificationReceiver {
    private static final String TAG = "ShowNotificationReceiver ";

    private void launchActivity() {
        Context context = CarApplication.getAppContext();
        // Does nothing when the base class check refuses a launch.
        if (!canLaunchActivity()) {
            return;
        }
        boolean isSupportSplit = AutoSplitScreenModeManager.getInstance().isSupportSplit();
        Class<?> launchClass = isSupportSplit ? ExclusiveActivity.class : CarSetting.class;
        Intent launchIntent = new Intent(context, launchClass);
        // Only CarSetting gets the current device; ExclusiveActivity is started without it.
        if (!isSupportSplit) {
            launchIntent.putExtra("dev_info",
                    ConnectionManager.getInstance().getCurrentDevice());
        }
        launchIntent.putExtra("from_where", 3);
        // NEW_TASK is needed from the application context; CLEAR_TASK replaces whatever task was
        // already there.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ComponentUtils2.startActivitySafely(context, launchIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            DraleRiaLog.warn(TAG, "onReceive: intent or action is null!");
            return;
        }
        String action = intent.getAction();
        switch (action) {
            case "com.huawei.draleria.DISCONNECT_DEVICE":
                DraleRiaLog.info(TAG, "receive notification disconnect action");
                // The refresh flag, the user-disconnect mark and the report happen only when a
                // car_id extra is present. The time report and the notification cleanup below run
                // for every disconnect action.
                if (!TextUtils.isEmpty(IntentWrapperUtils.getStringExtra(intent, "car_id"))) {
                    ConnectNotificationManager.getInstance().setRefreshing(true);
                    CommonUtil.setUserActiveDisconnect();
                    BdReporter.reportDisconnectCurrentConnectDevice(
                            BdReporter.DisconnectType.DISCONNECT_TYPE_FROM_NOTIFICATION);
                }
                ConnectTimeReporter.reportDisconnect(2);
                ConnectNotificationManager.getInstance().cleanNotification();
                break;
            case "com.huawei.draleria.UPDATE_CAR_LIVE_NTF":
                ConnectNotificationManager.getInstance().updateLiveNotification();
                break;
            case "com.huawei.draleria.LAUNCH_ACTIVITY":
                launchActivity();
                break;
            default:
                DraleRiaLog.warn(TAG, "not matched action:" + action);
                break;
        }
    }

    @Override
    protected void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // These three actions must match the cases in onReceive; any other action only logs a
        // warning.
        intentFilter.addAction("com.huawei.draleria.DISCONNECT_DEVICE");
        intentFilter.addAction("com.huawei.draleria.UPDATE_CAR_LIVE_NTF");
        intentFilter.addAction("com.huawei.draleria.LAUNCH_ACTIVITY");
        // Only senders holding the DraleRia notification permission can deliver these actions.
        CarApplication.getAppContext().registerReceiver(this, intentFilter,
                "com.huawei.draleria.DRALERIA_NOTIFICATION_PERMISSION", null);
    }
}
