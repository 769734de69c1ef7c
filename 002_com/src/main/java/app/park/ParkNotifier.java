/*
 * Builds and posts the two parking notifications that share one channel: a take-picture prompt
 * under id 10001 and a saved-location detail under id 10002. Each carries a type string in its
 * extras, which refreshNotification reads back from the posted notification to rebuild the
 * matching one. Tap and button actions are PendingIntents that start ParkService with an action
 * code, or PictureFetchActivity. Posting goes through sendNotification, which respects the user's
 * park notification setting, and showing the detail cancels the prompt first.
 */
package app.park;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.client.control.park.ParkService;
import com.huawei.draleria.client.control.park.PictureFetchActivity;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.mobile.MobileLifecycleManager;
import com.huawei.draleria.services.provider.ParkInfo;
import com.huawei.draleria.settings.notice.StatementManager;

import app.notify.NotificationUtil;
import app.mobile.SettingsHelper;

import app.util3.DraleRiaSettings;
import app.util3.ProductFlavorChecker;
import app.util3.DraleRiaLog;

import java.util.Optional;
import com.huawei.draleria.common.UserActionsEnum$CurrentCardType;

public class ParkNotifier {
    /**
     * Captured once at construction from the application context and used by every builder method.
     */
    private Context context = CarApplication.getAppContext();

    private PendingIntent createParkServiceIntent(Context context) {
        Intent intent = new Intent(context, ParkService.class);
        intent.putExtra("action", 11);
        // Action 11 is what the delete button sends.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private Optional<PendingIntent> createParkAssistantIntent(Context context) {
        // Empty when no mobile launch intent is available; buildNotification then passes null,
        // leaving the notification without a content intent.
        return MobileLifecycleManager.getInstance().getMobileAppLaunchIntent(context, true, false, DrivingModeReportHelper.createUserBundle(DrivingModeReportHelper.StartUser.PARK_ASSISTANT, DrivingModeReportHelper.LauncherUser.PARK_ASSISTANT)).map(intent -> createActivityIntent(context, intent));
    }

    private Notification buildNotification(ParkInfo parkInfo, boolean isParking) {
        // The channel is registered before every build, here with default importance, while the
        // prompt path registers the same id with high importance.
        createChannel(NotificationManager.IMPORTANCE_DEFAULT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.context, "ParkCardNotification.channel.id");
        // The extras tag marks this as the park-detail notification, which refreshNotification
        // reads back.
        mBuilder.setSmallIcon(R.drawable.icon_parkassistant).setGroup("draleria_group_notification").setStyle(new NotificationCompat.BigTextStyle().bigText(getNotificationContent(parkInfo, isParking))).setContentTitle(this.context.getString(R.string.parkassistant_saved_location)).setContentText(getNotificationSubtitle(parkInfo, isParking)).setLargeIcon(buildLargeIcon(parkInfo)).setExtras(buildExtras("ntf_type_park_detail")).setContentIntent(createParkAssistantIntent(this.context).orElse(null)).addAction(0, this.context.getString(R.string.parkassistant_record_again), createTakePictureIntent(this.context)).addAction(0, this.context.getString(R.string.parkassistant_delete), createParkServiceIntent(this.context)).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setAutoCancel(true);
        return mBuilder.build();
    }

    private PendingIntent createTakePictureIntent(Context context) {
        Intent intent = new Intent(context, PictureFetchActivity.class);
        intent.putExtra("action", 102);
        // 10002 is the id of the detail notification, passed along so the activity receives it.
        intent.putExtra("ntf_id", 10002);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        IntentExEx.addHwFlags(intent, 16);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent createPhotoServiceIntent() {
        Intent intent = new Intent(this.context, ParkService.class);
        intent.putExtra("action", 9);
        IntentExEx.addHwFlags(intent, 16);
        // Request code 1 keeps this PendingIntent distinct from the delete one, which targets the
        // same ParkService with request code 0; extras are ignored when the system matches
        // PendingIntents, so a shared code would let FLAG_UPDATE_CURRENT replace one action extra
        // with the other.
        return PendingIntent.getService(this.context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private NotificationChannel createChannel(int importance) {
        NotificationChannel channel = new NotificationChannel("ParkCardNotification.channel.id", getChannelName(this.context), importance);
        NotificationUtil.createChannel(channel);
        return channel;
    }

    private String getNotificationSubtitle(ParkInfo parkInfo, boolean isParking) {
        return this.context.getString(R.string.parkassistant_parked_in, ParkUtils.getLocationText(parkInfo, isParking));
    }

    private String getNotificationContent(ParkInfo parkInfo, boolean isParking) {
        return this.context.getString(R.string.parkassistant_save_location_tip, ParkUtils.getLocationText(parkInfo, isParking), ParkUtils.formatParkTime(this.context, parkInfo));
    }

    private Bitmap buildLargeIcon(ParkInfo parkInfo) {
        // The picture is loaded at the notification large-icon width and then given rounded
        // corners; with no picture the notification has no large icon.
        Bitmap bitmap = ParkUtils.loadParkPicture(parkInfo, this.context.getResources().getDimensionPixelSize(R.dimen.notification_large_icon_width));
        if (bitmap == null) {
            return null;
        }
        return ParkUtils.toRoundedBitmap(bitmap, new ParkUtils.RoundedBitmapStyle(bitmap.getWidth(), bitmap.getHeight(), this.context.getResources().getDimensionPixelSize(R.dimen.notification_large_icon_radius), 0.0f, this.context.getResources().getColor(R.color.draleria_color_card_bg, null)));
    }

    private boolean isTakePictureType(Bundle extras) {
        if (extras == null) {
            return false;
        }
        // The type is stored under a key equal to the channel id string; a bundle lacking that key
        // counts as a take-picture type, while a null bundle does not.
        return "ntf_type_take_picture".equals(extras.getString("ParkCardNotification.channel.id", "ntf_type_take_picture"));
    }

    private boolean isDisclaimerAccepted() {
        // All three must hold: the car statement setting (default true), the stored disclaimer
        // flag, and no pending car statement update.
        return SettingsHelper.getBoolean(CarApplication.getAppContext().getString(R.string.draleria_car_statement), true) && DraleRiaSettings.getInstance().initBoolean("DraleRiaDisclaimer_phone", "DraleRiaDisclaimer") && !StatementManager.getInstance().needsCarStatementUpdate();
    }

    private boolean sendNotification(int id, Notification notification) {
        // With the user's park notification setting off (default on), nothing is posted and false
        // is returned.
        if (!SettingsHelper.getBoolean(this.context.getResources().getString(R.string.draleria_park_mode_notify_setting), true)) {
            return false;
        }
        return NotificationUtil.postNotification(id, notification);
    }

    private Bundle buildExtras(String extra) {
        Bundle extras = new Bundle();
        // An empty or null type leaves the bundle empty.
        if (!TextUtils.isEmpty(extra)) {
            extras.putString("ParkCardNotification.channel.id", extra);
        }
        return extras;
    }

    private void handleNotificationAction(Bundle extras) {
        if (isTakePictureType(extras)) {
            showTakePictureNotification();
        } else {
            // Any type other than take-picture rebuilds the detail from the current stored record,
            // with isParking true; with no record, nothing is posted.
            showParkNotification(ParkInfoManager.getInstance().getCurrentParkInfo(), true);
        }
    }

    public void cancelAllNotifications() {
        cancelNotification(10002);
        cancelNotification(10001);
    }

    public void refreshNotification() {
        // Does nothing when no notification is posted on the park channel.
        Optional<Notification> notification = NotificationUtil.findNotificationByChannel("ParkCardNotification.channel.id");
        if (notification.isPresent()) {
            handleNotificationAction(notification.get().extras);
        }
    }

    public boolean showTakePictureNotification() {
        // The same channel id as the park notification.
        NotificationChannel channel = new NotificationChannel("ParkCardNotification.channel.id", getChannelName(this.context), NotificationManager.IMPORTANCE_HIGH);
        if (channel != null) {
            // Vibration and lights are enabled only in this prompt's channel registration.
            channel.enableVibration(true);
            channel.enableLights(true);
        }
        NotificationUtil.createChannel(channel);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.context, "ParkCardNotification.channel.id");
        // Both the tap and the take-picture button send action 9 to ParkService through identical
        // PendingIntents.
        mBuilder.setSmallIcon(R.drawable.icon_parkassistant).setGroup("draleria_group_notification").setContentTitle(this.context.getString(R.string.save_parking_record_tip)).setContentText(this.context.getString(R.string.save_parking_record)).setExtras(buildExtras("ntf_type_take_picture")).setContentIntent(createPhotoServiceIntent()).setShowWhen(false).addAction(0, this.context.getString(R.string.parkassistant_take_picture), createPhotoServiceIntent()).setAutoCancel(true);
        // The posting result is ignored, so this method returns true and reports even when the
        // setting blocks the notification.
        sendNotification(10001, mBuilder.build());
        BdReporter.reportRecordParkingPosition(UserActionsEnum$CurrentCardType.GENERATE_NOTIFICATION.getValue());
        return true;
    }

    public boolean showParkNotification(ParkInfo parkInfo, boolean isParking) {
        if (parkInfo == null) {
            return false;
        }
        Notification notification = buildNotification(parkInfo, isParking);
        if (notification == null) {
            return false;
        }
        // The prompt under id 10001 is cancelled before posting, and the report is sent whether or
        // not sendNotification then posts anything.
        cancelTakePictureNotification();
        BdReporter.reportRecordParkingPosition(UserActionsEnum$CurrentCardType.COMPLETED_RECORDING.getValue());
        return sendNotification(10002, notification);
    }

    public void sendRecordLocationTip() {
        // Other product flavors return at once without sending the tip.
        if (!ProductFlavorChecker.isSuperHwMarketVariant()) {
            return;
        }
        if (isDisclaimerAccepted()) {
            Intent intent = new Intent(this.context, ParkService.class);
            intent.putExtra("action", 12);
            // ParkService handling action 12 produces the tip itself; it is started only when all
            // three disclaimer conditions hold.
            this.context.startService(intent);
            return;
        }
        DraleRiaLog.info("NotificationWrapper ", "trySendRecordLocationTipNtf do nothing because tip switch off.");
    }

    private static PendingIntent createActivityIntent(Context context, Intent intent) {
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void cancelParkNotification() {
        cancelNotification(10002);
    }

    public void cancelTakePictureNotification() {
        cancelNotification(10001);
    }

    private boolean cancelNotification(int id) {
        return NotificationUtil.cancelNotification(id);
    }

    private String getChannelName(Context context) {
        return context.getString(R.string.parkassistant_notification_channel_name);
    }
}
