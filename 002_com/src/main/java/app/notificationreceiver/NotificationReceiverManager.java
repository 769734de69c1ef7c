/*
 * A process-wide singleton that passes notification bundles and SMS intents to one background
 * HandlerThread, so the work runs away from the caller's thread in the order it arrived.
 * getInstance creates the manager lazily under a lock, and the constructor starts the thread. Both
 * enqueue methods wrap their object in a Message. ServiceHandler dispatches on the object's type:
 * a bundle is cancelled or posted through CarNotificationManager, and an SMS_RECEIVED intent goes
 * to SmsManager.
 */
package app.notificationreceiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.systemui.notification.CarNotificationManager;
import com.huawei.draleria.systemui.notification.msg.sms.SmsManager;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

/**
 * Hands notification bundles and SMS intents over to a background handler thread.
 */
public class NotificationReceiverManager {
    private static final String TAG = "NotificationReceiverManager ";
    /**
     * Guards lazy creation so concurrent first calls build only one instance.
     */
    private static final Object lock = new Object();
    private static NotificationReceiverManager instance;
    private Context context;
    private Looper looper;
    private ServiceHandler handler;

    /**
     * Keeps the application context rather than the caller's context; with a null context it uses
     * CarApplication.getInstance().
     */
    private NotificationReceiverManager(Context context) {
        DraleRiaLog.debug(TAG, "service onCreate");
        if (context != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = CarApplication.getInstance();
        }

        HandlerThread handlerThread = new HandlerThread(TAG, 10);
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        handlerThread.start();
        this.looper = handlerThread.getLooper();
        this.handler = new ServiceHandler(this.looper);
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static NotificationReceiverManager getInstance(Context context) {
        synchronized (lock) {
            if (null == instance) {
                instance = new NotificationReceiverManager(context);
            }
            return instance;
        }
    }

    public void enqueueIntent(Intent intent) {
        DraleRiaLog.debug(TAG, "service enquireWork.");
        // No what code is set; the handler tells jobs apart only by the type of obj.
        Message message = handler.obtainMessage();
        message.obj = intent;
        handler.sendMessage(message);
    }

    public void enqueueBundle(Bundle bundle) {
        DraleRiaLog.debug(TAG, "service enquireWork.");
        Message msg = handler.obtainMessage();
        msg.obj = bundle;
        handler.sendMessage(msg);
    }

    private final class ServiceHandler extends Handler {

        ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * A bundle without a true "cancel" flag is posted as a new notification.
         */
        private void handleBundle(Bundle bundle) {
            if (BundleUtils2.getBoolean(bundle, "cancel", false)) {
                DraleRiaLog.debug(TAG, "cancel notification");
                CarNotificationManager.getInstance().cancelFromBundle(bundle);
            } else {
                int code = CarNotificationManager.getInstance().sendNotification(bundle);
                DraleRiaLog.debug(TAG, "notify notification code: " + code);
            }
        }

        private void handleIntent(Intent intent) {
            // Intents with any other action are ignored.
            if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
                SmsManager.getInstance().handleSmsIntent(NotificationReceiverManager.this.context, intent);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                DraleRiaLog.warn(TAG, "ServiceHandler handle message msg is null or obj is error.");
                return;
            }
            // Objects that are neither a Bundle nor an Intent are dropped without a log.
            Object payload = msg.obj;
            if (payload instanceof Bundle) {
                handleBundle((Bundle)payload);
            } else if (payload instanceof Intent) {
                handleIntent((Intent)payload);
            }
        }
    }

}
