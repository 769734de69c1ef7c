package com.huawei.draleria.systemui.notification.msg.sms.transaction;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.notificationreceiver.NotificationReceiverManager;
import app.util3.DraleRiaLog;

/**
 * Takes the SMS broadcasts that SmsReceiver hands over and queues them for the car notification.
 */
public class SmsDeliverService extends Service {
    private static final String TAG = "SmsDeliverService ";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            DraleRiaLog.warn(TAG, "intent is null");
            return START_NOT_STICKY;
        }
        NotificationReceiverManager.getInstance(this).enqueueIntent(intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
