/*
 * Forwards SMS_RECEIVED broadcasts to SmsDeliverService by retargeting the same intent. If the
 * service cannot be started, the intent goes to NotificationReceiverManager's queue instead.
 */
package com.huawei.draleria.systemui.notification.msg.sms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import app.notificationreceiver.NotificationReceiverManager;

public class SmsReceiver extends BroadcastReceiver {
    private static final String TAG = "SmsIntentHelper ";

    /**
     * Static, so every receiver instance serializes its service starts on this one lock.
     */
    private static final Object TAG_WAKE_LOCK = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action and null contexts are ignored before the action is read.
        if (!IntentWrapperUtils.hasAction(intent) || context == null) {
            return;
        }
        String action = intent.getAction();
        if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
            startDeliverService(context, intent);
        } else {
            DraleRiaLog.warn(TAG, "invalid action : " + action);
        }
    }

    /**
     * 启动短信投递服务，启动失败时交给NotificationReceiverManager排队处理
     *
     * @param preSetService context
     * @param intent        广播
     */
    private void startDeliverService(final Context preSetService, final Intent intent) {
        synchronized (TAG_WAKE_LOCK) {
            try {
                // setClass makes the broadcast intent explicit for the service while keeping its
                // extras.
                intent.setClass(preSetService, SmsDeliverService.class);
                preSetService.startService(intent);
            } catch (IllegalStateException illegalState) {
                DraleRiaLog.error(TAG, "start SmsDeliverService IllegalStateException.");
                NotificationReceiverManager.getInstance(preSetService).enqueueIntent(intent);
            }
        }
    }
}
