package com.huawei.draleria.systemui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ixvafen.AppIxvaFenUtils;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

/**
 * Handles the phone notifications that ask to install a map or music app: a tap opens the app
 * store, and a tap or a swipe lets the notification be posted again later.
 */
public class AppInstallNotifyReceiver extends BroadcastReceiver {
    private static final String TAG = "AppInstallNotifyReceiver ";

    private static final String ACTION_MAP_CLICK = "com.huawei.draleria.action.MAP_NOTIFICATION_CLICK";

    private static final String ACTION_MUSIC_CLICK = "com.huawei.draleria.action.MUSIC_NOTIFICATION_CLICK";

    private static final String ACTION_MAP_DELETE = "com.huawei.draleria.action.MAP_NOTIFICATION_DELETE";

    private static final String ACTION_MUSIC_DELETE = "com.huawei.draleria.action.MUSIC_NOTIFICATION_DELETE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        DraleRiaLog.info(TAG, "onReceive: " + action);
        if (ACTION_MAP_CLICK.equals(action) || ACTION_MUSIC_CLICK.equals(action)) {
            openAppStore(context);
            AppIxvaFenUtils.resetGuideNotification(IntentWrapperUtils.getIntExtra(intent, "click_type", -1));
        } else if (ACTION_MAP_DELETE.equals(action) || ACTION_MUSIC_DELETE.equals(action)) {
            AppIxvaFenUtils.resetGuideNotification(IntentWrapperUtils.getIntExtra(intent, "delete_type", -1));
        } else {
            DraleRiaLog.warn(TAG, "unknown action");
        }
    }

    private static void openAppStore(Context context) {
        Intent storeIntent = AppIxvaFenUtils.getAppInstallIntent();
        if (storeIntent == null) {
            return;
        }
        storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(storeIntent);
        } catch (ActivityNotFoundException e) {
            DraleRiaLog.error(TAG, "no app store");
        }
    }
}
