/*
 * Marks notifications as live capsule notifications through builder extras, and manages an hourly
 * repeating broadcast alarm that prompts their refresh. The alarm parts are gated by a system
 * property that is read once at class load. applyLiveNotification nests a capsule Bundle inside
 * the extras it merges into the builder. prepareUpdateIntent builds a package-scoped, immutable
 * broadcast PendingIntent and starts the alarm with it. scheduleUpdate cancels the alarm
 * registered for a given PendingIntent.
 */
package app.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.huawei.android.content.IntentExEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

import app.util3.AlarmUtils;
import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * 直播化工具类
 *
 */
public class LiveNotificationHelper {
    /**
     * Evaluated once when the class loads and false when the property is absent, so later changes
     * to the property are not seen by this process.
     */
    private static final boolean liveNotificationEnabled =
            SystemPropertiesEx.getBoolean("hw_mc.systemui.live_notification_enabled", false);

    /**
     * 将消息体修改为live data类型消息
     *
     * @param builder 消息体
     * @param liveData live data
     */
    public static void applyLiveNotification(Notification.Builder builder, boolean liveData) {
        // A null builder is only logged; no extras are added.
        if (builder == null) {
            DraleRiaLog.warn("LiveDataNotificationHelper ", "builder is null, can not change to live data notification");
            return;
        }

        // The capsule's icon, background color and title all come from app resources, resolved
        // through the application context rather than a caller-supplied one.
        Context context = CarApplication.getAppContext();
        final Bundle liveCapsule = new Bundle();
        liveCapsule.putInt("notification.live.capsuleStatus", 1);
        liveCapsule.putInt("notification.live.capsuleType", 1);
        liveCapsule.putParcelable("notification.live.capsuleIcon",
                Icon.createWithResource(context, R.drawable.live_car_machine));
        liveCapsule.putInt("notification.live.capsuleBgColor",
                ContextCompat.getColor(context, R.color.live_capsule_color));
        liveCapsule.putString("notification.live.capsuleTitle",
                context.getString(R.string.multi_devices_connect_notice_capsule_title));

        // Outer extras: operation is 1 when liveData is true and 0 otherwise, and the capsule
        // Bundle travels nested under its own key.
        Bundle bundle = new Bundle();
        // 直播推送
        bundle.putInt("notification.live.operation", liveData ? 1 : 0);
        bundle.putString("notification.live.event", "MULTI_DEVICES");
        bundle.putInt("notification.live.type", 1);
        bundle.putBundle("notification.live.capsule", liveCapsule);
        // addExtras merges into any extras already on the builder, so calling this twice replaces
        // these keys instead of duplicating them.
        builder.addExtras(bundle);
        DraleRiaLog.info("LiveDataNotificationHelper ", "change to live data notification");
    }

    /**
     * The returned Optional is always present here; callers still receive it as an Optional.
     */
    private static Optional<PendingIntent> createUpdateIntent(Context context, boolean isCar) {
        Intent updateIntent = new Intent();
        // Restricting the package keeps the broadcast inside this app; the action differs for the
        // car case and the driving-scene case.
        updateIntent.setPackage(context.getPackageName());
        updateIntent.setAction(
                isCar ? "com.huawei.draleria.UPDATE_CAR_LIVE_NTF" : "com.huawei.draleria.UPDATE_DRIVING_SCENE_LIVE_NTF");
        IntentExEx.addHwFlags(updateIntent, 0x10);
        // With request code 0 and FLAG_UPDATE_CURRENT, repeated calls for the same action resolve
        // to one PendingIntent; FLAG_IMMUTABLE stops holders from altering its Intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return Optional.of(PendingIntent.getBroadcast(context, 0, updateIntent, flags));
    }

    /**
     * 取消消息更新定时器alarm
     */
    public static void scheduleUpdate(Context context, PendingIntent alarmIntent) {
        if (context == null || alarmIntent == null) {
            return;
        }
        // When the feature is off, no alarm is cancelled.
        if (!isEnabled()) {
            return;
        }
        // Cancels the repeating alarm tied to this PendingIntent.
        AlarmUtils.cancelAlarm(context, alarmIntent);
    }

    private static void setUpdateAlarm(Context context, PendingIntent alarmIntent) {
        // 3,600,000 ms is one hour: the first fire is one hour after now on the elapsed-realtime
        // clock, then it fires every hour.
        final long delayInMills = 3600000L;
        AlarmUtils.setRepeatingAlarm(
                context, 3, SystemClock.elapsedRealtime() + delayInMills, delayInMills, alarmIntent);
        DraleRiaLog.info("LiveDataNotificationHelper ", "set alarm to update live notification");
    }

    public static Optional<PendingIntent> prepareUpdateIntent(Context context, boolean isCar) {
        // The feature flag is checked before the context, so a disabled feature returns empty even
        // for a valid context.
        if (!isEnabled()) {
            return Optional.empty();
        }
        if (context == null) {
            return Optional.empty();
        }
        Optional<PendingIntent> alarmIntent = createUpdateIntent(context, isCar);
        // The alarm is started as a side effect of preparing the intent, so each call re-registers
        // the same repeating alarm.
        alarmIntent.ifPresent(intent -> setUpdateAlarm(context, intent));
        return alarmIntent;
    }

    /**
     * 直播化是否开启
     *
     * @return 返回直播化是否开启
     */
    public static boolean isEnabled() {
        return liveNotificationEnabled;
    }
}
