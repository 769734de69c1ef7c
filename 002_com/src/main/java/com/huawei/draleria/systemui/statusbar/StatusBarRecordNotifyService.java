/*
 * Keeps a high-importance notification about audio recording on screen while the service runs.
 * Each start command rebuilds the notification and posts it under id 10022. Only the first start
 * after onCreate also moves the service to the foreground, using that same notification. onDestroy
 * cancels the notification and leaves the foreground state.
 */
package com.huawei.draleria.systemui.statusbar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.huawei.hiai.R;

import app.notify.LiveNotificationHelper;
import app.notify.NotificationUtil;

/**
 * Status bar notification
 *
 */
public class StatusBarRecordNotifyService extends Service {
    private Notification notification;
    /**
     * True from onCreate until the first onStartCommand uses it, so startForeground runs once per
     * service instance even when the service is started many times.
     */
    private boolean isCreated = false;

    private void showNotification() {
        NotificationUtil.createChannel(new NotificationChannel("StatusBarNotifyService.show",
                getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        Notification.Builder builder = new Notification.Builder(this, getPackageName())
            .setSmallIcon(com.huawei.draleria.R.drawable.ic_statusbar_record_audio)
            .setContentTitle(getResources().getString(com.huawei.draleria.R.string.car_recording_audio))
            .setAutoCancel(false)
            .setChannelId("StatusBarNotifyService.show")
            .setOnlyAlertOnce(true);
        // When live notifications are enabled, the title becomes the app name and the recording
        // text moves into the content text.
        if (LiveNotificationHelper.isEnabled()) {
            builder.setContentTitle(getResources().getString(com.huawei.perception.R.string.app_new_name))
                    .setContentText(getResources().getString(com.huawei.draleria.R.string.car_recording_audio));
        }
        notification = builder.build();
        NotificationUtil.postNotification(10022, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isCreated = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelNotification();
        stopForeground(true);
        isCreated = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification has to be built first, because startForeground below reads the
        // notification field.
        showNotification();
        if (isCreated) {
            startForeground(10022, notification);
            isCreated = false;
        }
        return Service.START_NOT_STICKY;
    }

    private void cancelNotification() {
        NotificationUtil.cancelNotification(10022);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
