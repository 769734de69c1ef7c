/*
 * Foreground service that keeps the driving scene running while DrivingSceneNotifManager holds a
 * binding to it. onCreate adds the language listener. onBind posts the live notification, promotes
 * the service with that same notification ID, and then stores an update PendingIntent. onDestroy
 * removes the notification, drops the listener and hands the stored intent to
 * LiveNotificationHelper.scheduleUpdate.
 */
package com.huawei.draleria.mobile.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.util3.DraleRiaLog;

import app.notify.LiveNotificationHelper;

import java.util.Optional;

/**
 * 启动前台service，保活
 *
 */
public class DrivingSceneNotifService extends Service {
    /**
     * Null until onBind obtains one, and it stays null if prepareUpdateIntent returns empty; it is
     * passed to scheduleUpdate on destroy either way.
     */
    private PendingIntent notificationIntent;

    private void showForegroundNotification() {
        Optional<Notification> optNotification = DrivingSceneNotifManager.getInstance().sendLiveNotification();
        if (!optNotification.isPresent()) {
            DraleRiaLog.w("DrivingSceneNotifService", "notification not exits");
            return;
        }
        Notification notification = optNotification.get();
        startForeground(NotificationConstants.LIVE_NAVI_NTF_ID, notification);
        acquireNotificationIntent();
    }

    private void acquireNotificationIntent() {
        LiveNotificationHelper.prepareUpdateIntent(getApplicationContext(), false)
                .ifPresent(this::setNotificationIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        showForegroundNotification();
        // No binder is returned; the binding only creates the service and keeps it running.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DraleRiaLog.d("DrivingSceneNotifService", "service onCreate");
        DrivingSceneNotifManager.getInstance().registerLanguageListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DraleRiaLog.d("DrivingSceneNotifService", "service onDestroy");
        // Passing true also removes the foreground notification.
        stopForeground(true);
        DrivingSceneNotifManager.getInstance().unregisterLanguageListener();
        releaseNotificationIntent();
    }

    private void releaseNotificationIntent() {
        LiveNotificationHelper.scheduleUpdate(getApplicationContext(), notificationIntent);
    }

    private void setNotificationIntent(PendingIntent intent) {
        this.notificationIntent = intent;
    }
}
