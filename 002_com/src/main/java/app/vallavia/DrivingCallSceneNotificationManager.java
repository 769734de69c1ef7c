/*
 * Shows an ongoing notification for a phone call in driving mode and carries out its buttons. A
 * ringing call gets hang-up and answer actions; a call in progress gets hang-up and, while the
 * call is answered in the car, a switch-to-phone action. The buttons fire broadcasts scoped to
 * this package; CallActionReceiver passes them to handleAction, which uses TelecomManager and
 * PhoneStateController to end or accept the call and to switch between car and phone answering.
 * mContactInfo caches the contact name at index 0 and the number at index 1. A new number clears
 * the name, and a worker thread looks the name up before the notification is posted. startReceiver
 * must run before the buttons have any effect.
 */
package app.vallavia;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.RemoteException;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.bluetooth.BluetoothManager;

import app.notify.NotificationUtil;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import java.util.HashSet;
import java.util.Set;

public class DrivingCallSceneNotificationManager {
    private static volatile DrivingCallSceneNotificationManager INSTANCE = null;

    /**
     * Non-null between startReceiver and stopReceiver; creating it is what registers the broadcast
     * receiver.
     */
    private CallActionReceiver mReceiver = null;
    /**
     * True after the call is answered or moved to the phone; while it is true the in-call
     * notification omits the switch-to-phone action.
     */
    private boolean mMobileAnswerMode = false;
    /**
     * Index 0 holds the contact name and index 1 the number; an empty name means no lookup result
     * is cached for that number yet.
     */
    private String[] mContactInfo = new String[2];
    private Set<BluetoothDevice> bluetoothConnectedDevices = new HashSet(10);

    private DrivingCallSceneNotificationManager() {
    }

    public static synchronized DrivingCallSceneNotificationManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DrivingCallSceneNotificationManager();
        }
        return INSTANCE;
    }

    private static class CallActionReceiver extends BroadcastReceiver {
        private boolean registered;

        private CallActionReceiver() {
            this.registered = false;
        }

        /**
         * Registers only once per instance. The permission argument means only senders holding
         * that permission can deliver these actions to the receiver.
         */
        public void register() {
            if (!this.registered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.huawei.draleria.ANSWER_CALL");
                filter.addAction("com.huawei.draleria.HANGUP_CALL");
                filter.addAction("com.huawei.draleria.SWITCH_TO_MOBILE_ANSWER");
                filter.addAction("com.huawei.draleria.SWITCH_TO_CAR_ANSWER");
                CarApplication.getAppContext().registerReceiver(this, filter, "com.huawei.draleria.DRALERIA_NOTIFICATION_PERMISSION", null);
            }
            this.registered = true;
        }

        /**
         * With no application context the flag stays set and the receiver stays registered.
         */
        public void unregister() {
            if (CarApplication.getAppContext() == null) {
                DraleRiaLog.warn("DrivingCallSceneNotificationManager ", "unregister: context is null.");
            } else if (this.registered) {
                this.registered = false;
                CarApplication.getAppContext().unregisterReceiver(this);
            }
        }

        /**
         * Only the four call actions are forwarded; any other action is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                DraleRiaLog.warn("DrivingCallSceneNotificationManager ", "onReceive: intent or action is null!");
                return;
            }
            String action = intent.getAction();
            DraleRiaLog.debug("DrivingCallSceneNotificationManager ", "onReceive action = " + action);
            switch (action) {
                case "com.huawei.draleria.HANGUP_CALL":
                case "com.huawei.draleria.SWITCH_TO_CAR_ANSWER":
                case "com.huawei.draleria.SWITCH_TO_MOBILE_ANSWER":
                case "com.huawei.draleria.ANSWER_CALL":
                    DrivingCallSceneNotificationManager.handleAction(action);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Every action uses request code 1; the actions differ, so each button still gets its own
     * PendingIntent, and FLAG_UPDATE_CURRENT refreshes an existing one instead of creating a
     * duplicate.
     */
    private PendingIntent buildActionPendingIntent(Context context, String action) {
        DraleRiaLog.debug("DrivingCallSceneNotificationManager ", "buildDrivingCallIntent action = " + action);
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(action);
        IntentExEx.addHwFlags(intent, 16);
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Static because it is called from the receiver; it reaches the state through getInstance. If
     * the telecom service is not a TelecomManager, the action is dropped.
     */
    private static void handleAction(String action) {
        if (TextUtils.isEmpty(action)) {
            DraleRiaLog.warn("DrivingCallSceneNotificationManager ", "action is empty");
            return;
        }
        DraleRiaLog.debug("DrivingCallSceneNotificationManager ", "handleDriviCallAction action = " + action);
        Object serviceObject = CarApplication.getAppContext().getSystemService("telecom");
        if (serviceObject instanceof TelecomManager) {
            TelecomManager telecomManager = (TelecomManager) serviceObject;
            switch (action) {
                case "com.huawei.draleria.HANGUP_CALL":
                    // Ending the call needs the answer-calls permission; afterwards the mode
                    // returns to car answering, so the next call starts in car mode.
                    if (checkPermission("android.permission.ANSWER_PHONE_CALLS") == 0) {
                        telecomManager.endCall();
                        getInstance().switchToCarAnswer();
                        return;
                    }
                    DraleRiaLog.warn("DrivingCallSceneNotificationManager ", "No permission of android.permission.ANSWER_PHONE_CALLS");
                    return;
                case "com.huawei.draleria.SWITCH_TO_CAR_ANSWER":
                    getInstance().switchToCarAnswer();
                    // After the switch, the in-call notification is rebuilt from the cached name
                    // and number, so the switch-to-phone button appears or disappears to match the
                    // new mode.
                    getInstance().showCallingNotification(getInstance().mContactInfo[0], getInstance().mContactInfo[1]);
                    return;
                case "com.huawei.draleria.SWITCH_TO_MOBILE_ANSWER":
                    getInstance().switchToMobileAnswer();
                    getInstance().showCallingNotification(getInstance().mContactInfo[0], getInstance().mContactInfo[1]);
                    return;
                case "com.huawei.draleria.ANSWER_CALL":
                    // Answering from the notification means answering on the phone, so mobile mode
                    // is set before the ringing call is accepted.
                    if (checkPermission("android.permission.ANSWER_PHONE_CALLS") == 0) {
                        getInstance().switchToMobileAnswer();
                        getInstance().setMobileAnswerMode(true);
                        telecomManager.acceptRingingCall();
                        return;
                    }
                    DraleRiaLog.warn("DrivingCallSceneNotificationManager ", "No permission of android.permission.ANSWER_PHONE_CALLS");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Returns the PackageManager result, where 0 means granted; -1 is returned when there is no
     * PackageManager, so callers treat that case as denied.
     */
    private static int checkPermission(String permission) {
        PackageManager packageManager = CarApplication.getAppContext().getPackageManager();
        if (packageManager == null) {
            DraleRiaLog.warn("DrivingCallSceneNotificationManager ", "packageManager is null, CheckPermission failed!");
            return -1;
        }
        return packageManager.checkPermission(permission, CarApplication.getAppContext().getPackageName());
    }

    public void cancelNotification() {
        DraleRiaLog.debug("DrivingCallSceneNotificationManager ", "cancel DrivingCall Notification");
        // Ringing and in-call notifications share id 300, so posting either one replaces the
        // other.
        NotificationUtil.cancelNotification(300);
    }

    private void switchToMobileAnswer() {
        DraleRiaLog.debug("DrivingCallSceneNotificationManager ", "switchToMobileAnswer");
        getInstance().setMobileAnswerMode(true);
        // Passes true for answering on the phone and false (in switchToCarAnswer) for answering in
        // the car.
        PhoneStateController.getInstance().notifyCallModelChanged(true);
    }

    private void switchToCarAnswer() {
        getInstance().setMobileAnswerMode(false);
        PhoneStateController.getInstance().notifyCallModelChanged(false);
    }

    /**
     * Looks the number up through the contacts phone-filter URI and returns display_name from the
     * first row. It returns an empty string when nothing matches or the query throws, and returns
     * the input unchanged when that is null or empty. It blocks on a provider query, so callers
     * run it through TaskExecutor.
     */
    private String getContactName(String inComingNumber) {
        if (TextUtils.isEmpty(inComingNumber)) {
            return inComingNumber;
        }
        String displayName = "";
        Uri contactQueryUri = Uri.parse("content://com.android.contacts/data/phones/filter/").buildUpon().appendPath(inComingNumber).build();
        Cursor cursor = null;
        ContentProviderClient contentProviderClient = null;
        try {
            contentProviderClient = CarApplication.getAppContext().getContentResolver().acquireUnstableContentProviderClient(contactQueryUri);
            if (contentProviderClient != null) {
                cursor = contentProviderClient.query(contactQueryUri, null, null, null, null);
            }
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                displayName = cursor.getString(cursor.getColumnIndex("display_name"));
            }
        } catch (IllegalArgumentException | SQLException | RemoteException e) {
            DraleRiaLog.error("DrivingCallSceneNotificationManager ", "getContactStrByNumber::query failed, get exception.");
        } finally {
            if (contentProviderClient != null) {
                // Closed in finally so the provider client and cursor are released even when the
                // query throws.
                contentProviderClient.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return displayName;
    }

    public void stopDrivingCall() {
        // Mobile mode is cleared before the check, so in the normal flow the devices are passed to
        // connectHfpIfNeeded.
        getInstance().cancelNotification();
        getInstance().setMobileAnswerMode(false);
        if (!isMobileAnswerMode()) {
            getInstance().disconnectBluetoothDevices();
        }
    }

    public void startReceiver() {
        synchronized (this) {
            // Repeated calls do nothing; the contact cache is cleared only when a new receiver is
            // created.
            if (this.mReceiver == null) {
                this.mReceiver = new CallActionReceiver();
                this.mReceiver.register();
                this.mContactInfo[0] = "";
                this.mContactInfo[1] = "";
            }
        }
    }

    public void stopReceiver() {
        synchronized (this) {
            if (this.mReceiver != null) {
                this.mReceiver.unregister();
            }
            this.mContactInfo[0] = "";
            this.mContactInfo[1] = "";
            this.mReceiver = null;
        }
    }

    public void sendCallingNotification(String inComingNumber) {
        if (TextUtils.isEmpty(inComingNumber)) {
            DraleRiaLog.warn("DrivingCallSceneNotificationManager ", "sendCallingNotification is failed!");
            return;
        }
        synchronized (this) {
            // A number that differs from the cached one, or no cached number at all, counts as a
            // new call: the old notification is cancelled, the mode returns to car answering and
            // the name is cleared. Example: ringing for 123, answering on the phone, then calling
            // this with 123 keeps the cached name and mobile mode, so the switch button stays
            // hidden.
            if (TextUtils.isEmpty(this.mContactInfo[1]) || !inComingNumber.equals(this.mContactInfo[1])) {
                cancelNotification();
                setMobileAnswerMode(false);
                this.mContactInfo[0] = "";
                this.mContactInfo[1] = inComingNumber;
            }
        }
        // Without a cached name, the lookup runs off the caller's thread and posts when it
        // finishes; otherwise the notification is posted at once.
        if (TextUtils.isEmpty(this.mContactInfo[0])) {
            TaskExecutor.getInstance().execute(() -> {
                showCallingWithContactName();
            });
        } else {
            showCallingNotification(this.mContactInfo[0], this.mContactInfo[1]);
        }
    }

    public void showCallingNotification(String contactName, String callPhoneNumber) {
        if (TextUtils.isEmpty(callPhoneNumber)) {
            DraleRiaLog.warn("DrivingCallSceneNotificationManager ", "sendCallingNotification is failed!");
            return;
        }
        DraleRiaLog.debug("DrivingCallSceneNotificationManager ", "send Calling Notification");
        cancelNotification();
        // Importance 4 is NotificationManager.IMPORTANCE_HIGH; creating the channel on each post
        // reuses the same channel id.
        NotificationChannel channel = new NotificationChannel("DraleRiaCallScene", "DrivingCalling", 4);
        NotificationUtil.createChannel(channel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(CarApplication.getAppContext(), "DraleRiaCallScene").setSmallIcon(R.drawable.caremui_icon_draleria_connected).setGroup("draleria_group_notification").setOngoing(true).setShowWhen(false).setOnlyAlertOnce(true).addAction(0, CarApplication.getAppContext().getResources().getString(R.string.driving_call_scene_notification_manager_builder), buildActionPendingIntent(CarApplication.getAppContext(), "com.huawei.draleria.HANGUP_CALL"));
        // Without a name, the number becomes the title; with one, the name is the title and the
        // number the text.
        if (TextUtils.isEmpty(contactName)) {
            builder.setContentTitle(callPhoneNumber);
        } else {
            builder.setContentTitle(contactName);
            builder.setContentText(callPhoneNumber);
        }
        DraleRiaLog.debug("DrivingCallSceneNotificationManager ", "sendCallingNotification isMobileAnswerCall = " + isMobileAnswerMode());
        // The switch-to-phone button is offered only while the call is answered in the car.
        if (!isMobileAnswerMode()) {
            builder.addAction(0, CarApplication.getAppContext().getResources().getString(R.string.incoming_call_switch_to_mobile_button), buildActionPendingIntent(CarApplication.getAppContext(), "com.huawei.draleria.SWITCH_TO_MOBILE_ANSWER"));
        }
        NotificationUtil.postNotification(300, builder.build());
    }

    private void sendRingingNotification(String contactName, String inComingNumber) {
        if (TextUtils.isEmpty(inComingNumber)) {
            DraleRiaLog.warn("DrivingCallSceneNotificationManager ", "sendRingingNotification is failed!");
            return;
        }
        DraleRiaLog.debug("DrivingCallSceneNotificationManager ", "send Ringing Notification");
        
        cancelNotification();
        NotificationChannel channel = new NotificationChannel("DraleRiaCallScene", "DrivingCalling", 4);
        NotificationUtil.createChannel(channel);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(CarApplication.getAppContext(), "DraleRiaCallScene")
                .setSmallIcon(R.drawable.caremui_icon_draleria_connected)
                .setGroup("draleria_group_notification")
                .setOngoing(true)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .addAction(0, CarApplication.getAppContext().getResources()
                        .getString(R.string.incoming_call_hangup_button), 
                        buildActionPendingIntent(CarApplication.getAppContext(), "com.huawei.draleria.HANGUP_CALL"))
                .addAction(1, CarApplication.getAppContext().getResources()
                        .getString(R.string.incoming_call_answer_button), 
                        buildActionPendingIntent(CarApplication.getAppContext(), "com.huawei.draleria.ANSWER_CALL"));
        
        // Uses the same title rule as the in-call notification.
        if (TextUtils.isEmpty(contactName)) {
            builder.setContentTitle(inComingNumber);
        } else {
            builder.setContentTitle(contactName);
            builder.setContentText(inComingNumber);
        }
        
        NotificationUtil.postNotification(300, builder.build());
    }

    /**
     * Runs on the executor. The number is captured, the lookup runs without the lock, and the
     * result is dropped if a newer number replaced it meanwhile, so a slow lookup cannot label a
     * different call.
     */
    private void showCallingWithContactName() {
        String number = this.mContactInfo[1];
        String name = getContactName(number);
        synchronized (this) {
            // TextUtils.equals also treats two nulls as equal, so a number cleared to null on both
            // sides still passes.
            if (!TextUtils.equals(number, this.mContactInfo[1])) {
                return;
            }
            this.mContactInfo[0] = name;
        }
        showCallingNotification(name, number);
    }

    private void showRingingWithContactName() {
        String number = this.mContactInfo[1];
        String name = getContactName(number);
        synchronized (this) {
            if (!TextUtils.equals(number, this.mContactInfo[1])) {
                return;
            }
            this.mContactInfo[0] = name;
        }
        sendRingingNotification(name, number);
    }

    /**
     * An empty number clears the cache and posts nothing. A repeated number keeps its cached name,
     * so the ringing notification is reposted without a new lookup.
     */
    public void onIncomingNumber(String inComingNumber) {
        if (TextUtils.isEmpty(inComingNumber)) {
            this.mContactInfo[0] = "";
            this.mContactInfo[1] = "";
            DraleRiaLog.warn("DrivingCallSceneNotificationManager ", "inComingNumber isEmpty,Don't send notify!");
            return;
        }
        synchronized (this) {
            if (TextUtils.isEmpty(this.mContactInfo[1]) || !inComingNumber.equals(this.mContactInfo[1])) {
                this.mContactInfo[1] = inComingNumber;
                this.mContactInfo[0] = "";
            }
        }
        if (TextUtils.isEmpty(this.mContactInfo[0])) {
            TaskExecutor.getInstance().execute(() -> {
                showRingingWithContactName();
            });
        } else {
            sendRingingNotification(this.mContactInfo[0], this.mContactInfo[1]);
        }
    }

    public void disconnectBluetoothDevices() {
        BluetoothManager bluetoothManager = ConnectionManager.getInstance().getBluetoothManager();
        // Calls connectHfpIfNeeded for each device held in the set; an empty set does nothing.
        for (BluetoothDevice device : this.bluetoothConnectedDevices) {
            bluetoothManager.connectHfpIfNeeded(device);
        }
    }

    public boolean isMobileAnswerMode() {
        return this.mMobileAnswerMode;
    }

    public void setMobileAnswerMode(boolean mobileAnswerMode) {
        this.mMobileAnswerMode = mobileAnswerMode;
    }
}
