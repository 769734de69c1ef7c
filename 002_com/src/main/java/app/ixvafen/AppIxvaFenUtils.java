/*
 * Guides the user to install a missing default map or music app and, when smart-home authorization
 * is needed, to grant it. onConnectStateChanged asks CarDefaultAppManager for missing defaults,
 * opens the alert activity, and may open a tip dialog. startToGuideInstallApp opens the matching
 * download screen and posts a per-type notification plus a group summary. Two static flags say
 * whether each type's notification is free to be posted; resetGuideNotification restores a flag
 * and onLocaleChanged reposts the types still taken. The tip dialog's checkbox comes back to
 * mReceiver through a local broadcast and is stored in settings to stop later tips.
 */
package app.ixvafen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.anim.leashanim.LeashAnimFactory;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.app.tip.TipActivity;
import com.huawei.draleria.common.app.update.UpdateUtils;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.systemui.DownLoadMusicAppHintActivity;
import com.huawei.draleria.systemui.DownloadHintMapAppGalleryActivity;
import com.huawei.draleria.systemui.dock.app.NavigationAppAlertActivity;

import app.notify.NotificationUtil;

import app.connect.ConnectNotificationManager;

import app.display6.CarDisplayUtils;

import app.status.ThirdPartyAppStatusManager;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.IntentWrapperUtils;
import app.util3.MobileAppWrapperUtils;

import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * 提醒安装其他应用-相关操作入口
 *
 */
public class AppIxvaFenUtils {
    private static final String TAG = "AppIxvaFenUtils ";
    // 推送通知栏渠道id
    private static final String PUSH_CHANNEL_ID = "push_id";
    /**
     * Used three ways: as the tipId extra sent to the tip dialog, as the tipId the receiver
     * accepts, and as the settings key that holds the checkbox state.
     */
    private static final String NOTIFY_TIP_ID = "ailife_installation_notify_id";
    /**
     * The only action mReceiver is registered for in registerTipReceiver.
     */
    private static final String ACTION_TIP_BTN_CLICK = "com.huawei.draleria.tipactivity.click.button.action";
    /**
     * Type codes 2 and 4 are shared by the alert, notification, intent-extra and download paths;
     * every branch on type rejects other values, except getGuideContentText, which uses 0 to pick
     * text.
     */
    private static final int GUIDE_NAVIGATION = 2;
    private static final int GUIDE_MUSIC = 4;
    // 取不带参数文本的类型
    private static final int GUIDE_APP_TEXT_TYPE = 0;
    /**
     * Notification ids: map and music get separate ids, so each type replaces only its own
     * notification when reposted.
     */
    private static final int NOTIFY_LAUNCHER_ID_MAP = 102;
    private static final int NOTIFY_LAUNCHER_ID_MUSIC = 103;
    /**
     * Id of the group summary, which is posted after every guide notification and cancelled only
     * by resetGuideNotification.
     */
    private static final int NOTIFY_LAUNCHER_ID_SUMMARY = 105;
    // 默认显示通知栏
    private static boolean mMapNotifyAvailable = true;
    /**
     * False means a music notification has been requested since the last reset;
     * startToGuideInstallApp will not repost it.
     */
    private static boolean mMusicNotifyAvailable = true;
    /**
     * Last reported connection state; it gates the tip dialog and the smart-home text variants,
     * and startToGuideInstallApp sets it back to false.
     */
    private static boolean sConnect = false;
    /**
     * Built when the class loads, so the application context must already be available; the
     * channel is handed to NotificationUtil only when a notification is built or the locale
     * changes.
     */
    private static NotificationChannel sChannel = new NotificationChannel(PUSH_CHANNEL_ID,
            CarApplication.getAppContext().getString(R.string.push_channel), NotificationManager.IMPORTANCE_HIGH);
    /**
     * Receives the tip dialog's button broadcast and stores whether "no more hint" was checked.
     */
    private static BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops intents that have no action before any extras are read.
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(TAG, "onReceive, intent is valid");
                return;
            }
            // Ignores button clicks from tips other than this class's own tip.
            if (!NOTIFY_TIP_ID.equals(IntentWrapperUtils.getStringExtra(intent, "tipId"))) {
                DraleRiaLog.warn(TAG, "onReceive, tip id is wrong");
                return;
            }
            if (ACTION_TIP_BTN_CLICK.equals(intent.getAction())) {
                boolean isChecked = IntentWrapperUtils.getBooleanExtra(intent, "isChecked", false);
                DraleRiaLog.debug(TAG, "onButtonClick: " + isChecked);
                // Persists the checkbox; onConnectStateChanged reads this key, so a stored true
                // stops the tip from opening on later connections.
                DraleRiaSettings.getInstance().putBoolean(NOTIFY_TIP_ID, isChecked);
            }
        }
    };

    /**
     * 恢复提醒状态，并将通知栏删除
     *
     * @param notifyType 通知栏类型
     */
    public static void resetGuideNotification(int notifyType) {
        // Restores one type's flag so startToGuideInstallApp can post it again, and removes its
        // notification; other type codes only log.
        int notificationId;
        if (notifyType == GUIDE_NAVIGATION) {
            mMapNotifyAvailable = true;
            notificationId = NOTIFY_LAUNCHER_ID_MAP;
        } else if (notifyType == GUIDE_MUSIC) {
            mMusicNotifyAvailable = true;
            notificationId = NOTIFY_LAUNCHER_ID_MUSIC;
        } else {
            DraleRiaLog.warn(TAG, "notifyType is invalid: " + notifyType);
            return;
        }
        // The summary is removed only when neither type is marked as posted and
        // ConnectNotificationManager reports itself cleaned; otherwise it stays to head the group.
        NotificationUtil.cancelNotification(notificationId);
        if (mMapNotifyAvailable && mMusicNotifyAvailable
                && ConnectNotificationManager.getInstance().isCleaned()) {
            NotificationUtil.cancelNotification(NOTIFY_LAUNCHER_ID_SUMMARY);
        }
    }

    /**
     * 弹窗提示安装应用
     *
     * @param state 连接状态
     */
    public static void onConnectStateChanged(boolean state) {
        // The alert launch below does not depend on state; only the tip at the end needs sConnect
        // true.
        sConnect = state;
        boolean isNotifyMapApp = needShowGuideAlert(GUIDE_NAVIGATION);
        boolean isNotifyMusicApp = needShowGuideAlert(GUIDE_MUSIC);
        // For example, with no default map, a default music app and no auth needed, the alert
        // opens with judge_navigation true and judge_music false.
        boolean isNeedAutSmartHomeService = CommonUtil.isSmartHomeNeedAuth();
        if (isNotifyMapApp || isNotifyMusicApp || isNeedAutSmartHomeService) {
            Intent intent = new Intent(CarApplication.getAppContext(), NavigationAppAlertActivity.class);
            // A needed smart-home authorization is shown through the navigation flag, because the
            // extra combines both conditions.
            intent.putExtra("judge_navigation", isNotifyMapApp || isNeedAutSmartHomeService);
            intent.putExtra("judge_music", isNotifyMusicApp);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
        }

        // Default false, so the tip shows until the user checks the box.
        boolean isTipChecked = DraleRiaSettings.getInstance().getBoolean(NOTIFY_TIP_ID, false);
        if (sConnect && !isTipChecked && isNeedAutSmartHomeService) {
            startTipActivity();
        }
    }

    /**
     * 注册广播
     */
    public static void registerTipReceiver() {
        // Without a display context, nothing is registered and checkbox clicks are not stored.
        Optional<Context> optionalContext = CarDisplayUtils.getCarDisplayContext();
        if (!optionalContext.isPresent()) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_TIP_BTN_CLICK);
        LocalBroadcastManager.getInstance(optionalContext.get()).registerReceiver(mReceiver, filter);
    }

    /**
     * 解注册广播
     */
    public static void unregisterTipReceiver() {
        // Resolves the display context again; if none exists now, the receiver stays registered.
        Optional<Context> optionalContext = CarDisplayUtils.getCarDisplayContext();
        if (!optionalContext.isPresent()) {
            return;
        }
        LocalBroadcastManager.getInstance(optionalContext.get()).unregisterReceiver(mReceiver);
    }

    /**
     * 显示提醒弹窗
     */
    private static void startTipActivity() {
        // Opens the smart-home tip dialog on the car display, filling title and content with the
        // app name.
        Optional<Context> optionalContext = CarDisplayUtils.getCarDisplayContext();
        if (!optionalContext.isPresent()) {
            return;
        }
        Context context = optionalContext.get();
        DraleRiaLog.debug(TAG, "startTipActivity");
        Intent intent = new Intent(context, TipActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // 设置提醒弹窗相关参数
        intent.putExtra("tipId", NOTIFY_TIP_ID);
        intent.putExtra("titleText", context.getResources().getString(R.string.permission_title,
                CommonUtil.getAppNewName()));
        intent.putExtra("contentText", context.getResources().getString(R.string.configuration_draleria_home_desc,
                CommonUtil.getAppNewName(), CommonUtil.getAppNewName()));
        intent.putExtra("buttonTextId", R.string.cs_i_know);
        // appType here is a dock state value, not one of the GUIDE_* codes.
        intent.putExtra("appType", DockState.CAR_APPONTOP.getDockStateValue());
        intent.putExtra("checkboxTextId", R.string.leash_no_more_hint);
        CarDisplayUtils.startActivitySafely(context, intent);
    }

    /**
     * 提示安装应用
     *
     * @param appType 应用类型
     */
    public static void startToGuideInstallApp(int appType) {
        // Opens the download screen for appType, then posts that type's notification unless one is
        // already marked as posted.
        Optional<Context> optionalContext = CarDisplayUtils.getCarDisplayContext();
        if (!optionalContext.isPresent()) {
            DraleRiaLog.warn(TAG, "context is null");
            return;
        }
        Context context = optionalContext.get();
        // The download screen opens before the flag check, so repeated calls reopen it even when
        // no notification is reposted.
        openDownloadActivity(context, appType);
        // Marks the session disconnected without relaunching the install alert, so it can no
        // longer start the smart-home tip.
        sConnect = false;
        DraleRiaLog.debug(TAG, "startToGuideInstallApp appType:" + appType);
        if (appType == GUIDE_NAVIGATION) {
            if (!mMapNotifyAvailable) {
                DraleRiaLog.debug(TAG, "Navigation notification has existed.");
                return;
            }
            // The flag is cleared before sending; if sendGuideNotification then returns early, the
            // flag stays false until a reset.
            mMapNotifyAvailable = false;
            sendGuideNotification(context, appType);
        } else if (appType == GUIDE_MUSIC) {
            if (!mMusicNotifyAvailable) {
                DraleRiaLog.debug(TAG, "Media Notification has existed.");
                return;
            }
            mMusicNotifyAvailable = false;
            sendGuideNotification(context, appType);
        } else {
            DraleRiaLog.debug(TAG, "startToGuideInstallApp :" + appType);
        }
    }

    /**
     * 获取通知栏文本内容
     *
     * @param appType 类型
     * @return 通知栏类型
     */
    public static String getGuideContentText(int appType) {
        // Picks the guide text. For example, appType 0 with auth needed, sConnect true and no
        // default map gives general_ai_music_nav_app_guide_message. The same case with a default
        // map gives general_ai_music_app_guide_message. Without auth or connection, the plain
        // music/nav text is used. Any non-zero appType takes the launcher variant, filled twice
        // with the app name.
        Context context = CarApplication.getAppContext();
        // 是否导航服务需要展示
        boolean isGuideNavigation = needShowGuideAlert(GUIDE_NAVIGATION);
        // 默认文本
        String guideMusicNavText = appType == GUIDE_APP_TEXT_TYPE
                ? context.getResources().getString(R.string.general_music_nav_app_guide_message)
                : context.getResources().getString(R.string.general_music_nav_guide_launcher_message,
                        CommonUtil.getAppNewName(),
                        CommonUtil.getAppNewName());
        // Smart-home text is used only while connected, so after startToGuideInstallApp clears
        // sConnect the plain text returns.
        boolean isNeedAuthAiSvc = CommonUtil.isSmartHomeNeedAuth() && sConnect;
        // AI服务需要授权并且导航服务也需要显示
        String guideText = (isNeedAuthAiSvc && isGuideNavigation)
                ? appType == GUIDE_APP_TEXT_TYPE
                ? context.getResources().getString(R.string.general_ai_music_nav_app_guide_message)
                : context.getResources().getString(R.string.general_ai_music_nav_guide_launcher_message,
                        CommonUtil.getAppNewName(),
                        CommonUtil.getAppNewName())
                : isNeedAuthAiSvc
                        ? appType == GUIDE_APP_TEXT_TYPE
                        ? context.getResources().getString(R.string.general_ai_music_app_guide_message)
                        : context.getResources().getString(R.string.general_ai_music_guide_launcher_message,
                                CommonUtil.getAppNewName(),
                                CommonUtil.getAppNewName())
                        : guideMusicNavText;
        return guideText;
    }

    /**
     * 发送应用安装提醒通知栏
     *
     * @param context 上下文对象
     * @param type    提醒类型
     */
    private static void sendGuideNotification(Context context, int type) {
        // Builds click and delete intents and then the notification; if any step comes back empty,
        // nothing is posted, including the summary.
        Optional<PendingIntent> clickPendingIntentOptional = createClickIntent(context, type);
        if (!clickPendingIntentOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "clickPendingIntentOptional is invalid");
            return;
        }
        Optional<PendingIntent> delPendingIntentOptional = createDeleteIntent(context, type);
        if (!delPendingIntentOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "delPendingIntentOptional is invalid");
            return;
        }
        Optional<Notification.Builder> notificationOptional = buildGuideNotification(context, type,
                clickPendingIntentOptional.get(), delPendingIntentOptional.get());
        if (!notificationOptional.isPresent()) {
            return;
        }
        // Any type other than music maps to the map id, but invalid types have already been
        // rejected by createClickIntent.
        int notificationId = type == GUIDE_MUSIC
                ? NOTIFY_LAUNCHER_ID_MUSIC : NOTIFY_LAUNCHER_ID_MAP;
        NotificationUtil.postNotification(notificationId, notificationOptional.get().build());

        // Shares the child's group; GROUP_ALERT_CHILDREN lets only the child notifications alert,
        // so the summary itself stays silent.
        Notification summaryNotification = new NotificationCompat.Builder(context, PUSH_CHANNEL_ID)
                .setSmallIcon(com.huawei.draleria.R.drawable.notification_small_icon)
                .setGroup("draleria_group_notification")
                .setShowWhen(false)
                .setGroupSummary(true)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                .build();
        NotificationUtil.postNotification(NOTIFY_LAUNCHER_ID_SUMMARY, summaryNotification);
    }

    /**
     * 打开下载引导界面
     *
     * @param context 上下文
     * @param type    应用类型
     */
    private static void openDownloadActivity(Context context, int type) {
        // Opens the map or music download screen in a cleared task; other types return without
        // starting anything.
        if (context == null) {
            DraleRiaLog.warn(TAG, "context is null");
            return;
        }
        Class<?> downloadActivity;
        if (type == GUIDE_NAVIGATION) {
            downloadActivity = DownloadHintMapAppGalleryActivity.class;
        } else if (type == GUIDE_MUSIC) {
            downloadActivity = DownLoadMusicAppHintActivity.class;
        } else {
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(context, downloadActivity);
        // The page-switch animation extras are added only when ThirdPartyAppStatusManager reports
        // no real package.
        if (ThirdPartyAppStatusManager.getInstance().getRealPackage() == null) {
            AnimManager.getInstance().putAnimExtras(intent, LeashAnimFactory.AnimType.PAGE_SWITCH_OPEN,
                    "com.huawei.draleria");
        }
        CarDisplayUtils.startActivitySafely(context, intent);
    }

    /**
     * 注册提醒渠道
     */
    private static void registerPushChannel() {
        // Hands the channel to NotificationUtil on every notification build, not once.
        if (sChannel != null) {
            NotificationUtil.createChannel(sChannel);
        }
    }

    /**
     * 配置提醒内容
     *
     * @param context     上下文
     * @param notifyType  提醒类型
     * @param clickIntent 点击意图
     * @param deleteIntent 删除消息意图
     * @return 提醒内容
     */
    private static Optional<Notification.Builder> buildGuideNotification(Context context, int notifyType,
            PendingIntent clickIntent, PendingIntent deleteIntent) {
        // Strings are read from context each time, so a rebuild after a locale change picks up the
        // new language.
        int contentId;
        int titleId;
        if (notifyType == GUIDE_NAVIGATION) {
            contentId = R.string.push_message_navigation_install;
            titleId = R.string.push_title_navigation_install;
        } else if (notifyType == GUIDE_MUSIC) {
            contentId = R.string.push_message_music_install;
            titleId = R.string.push_title_music_install;
        } else {
            DraleRiaLog.warn(TAG, "app type is invalid.");
            return Optional.empty();
        }
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(com.huawei.draleria.R.drawable.notification_small_icon)
                .setGroup("draleria_group_notification")
                .setContentTitle(context.getString(titleId))
                .setContentText(context.getString(contentId))
                .setContentIntent(clickIntent).setDeleteIntent(deleteIntent)
                .setAutoCancel(true).setOngoing(false);
        DraleRiaLog.debug(TAG, "setChannelId");
        // The channel is passed to NotificationUtil before the builder is tied to its id.
        registerPushChannel();
        builder.setChannelId(PUSH_CHANNEL_ID);
        return Optional.ofNullable(builder);
    }

    /**
     * 创建点击意图
     *
     * @param context 上下文
     * @param appType 应用类型
     * @return 点击意图
     */
    private static Optional<PendingIntent> createClickIntent(Context context, int appType) {
        // Each type gets its own click action, carried with the type in the "click_type" extra.
        String action;
        if (appType == GUIDE_NAVIGATION) {
            action = "com.huawei.draleria.action.MAP_NOTIFICATION_CLICK";
        } else if (appType == GUIDE_MUSIC) {
            action = "com.huawei.draleria.action.MUSIC_NOTIFICATION_CLICK";
        } else {
            DraleRiaLog.warn(TAG, "click app type is invalid.");
            return Optional.empty();
        }
        return createBroadcastIntent(context, "click_type", appType, action);
    }

    /**
     * 创建删除意图
     *
     * @param context 上下文
     * @param appType 应用类型
     * @return 删除意图
     */
    private static Optional<PendingIntent> createDeleteIntent(Context context, int appType) {
        // Each type gets its own delete action, carried with the type in the "delete_type" extra.
        String action;
        if (appType == GUIDE_NAVIGATION) {
            action = "com.huawei.draleria.action.MAP_NOTIFICATION_DELETE";
        } else if (appType == GUIDE_MUSIC) {
            action = "com.huawei.draleria.action.MUSIC_NOTIFICATION_DELETE";
        } else {
            DraleRiaLog.warn(TAG, "delete app type is invalid.");
            return Optional.empty();
        }
        return createBroadcastIntent(context, "delete_type", appType, action);
    }

    /**
     * 创建PendingIntent对象
     *
     * @param context 上下文
     * @param extra   附加数据
     * @param appType 应用类型
     * @param action  意图操作
     * @return PendingIntent对象
     */
    private static Optional<PendingIntent> createBroadcastIntent(Context context, String extra, int appType,
            String action) {
        // Limits delivery to this app's own package.
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.putExtra(extra, appType);
        intent.setAction(action);
        // All requests use code 0; map and music intents still differ by action, which
        // Intent.filterEquals compares while ignoring extras. FLAG_ONE_SHOT lets each
        // PendingIntent be sent only once.
        return Optional.ofNullable(
                PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * 是否需要显示引导弹窗
     *
     * @param appType  应用类型
     * @return 是否需要显示应用安装引导弹窗
     */
    private static boolean needShowGuideAlert(int appType) {
        // Returns true only when the default app for a known type is null; unknown types return
        // false.
        AppInfo defaultApp;
        if (appType == GUIDE_NAVIGATION) {
            defaultApp = CarDefaultAppManager.getInstance().getDefaultMapApp();
        } else if (appType == GUIDE_MUSIC) {
            defaultApp = CarDefaultAppManager.getInstance().getDefaultMediaApp();
        } else {
            DraleRiaLog.debug(TAG, "needShowGuideAlert no application need to show guide alert.");
            return false;
        }
        if (defaultApp == null) {
            DraleRiaLog.debug(TAG, "need show guide alert");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 应用商店跳转意图.
     *
     * @return 应用商店跳转意图
     */
    public static Intent getAppInstallIntent() {
        // Delegates to MobileAppWrapperUtils without adding flags or extras.
        return MobileAppWrapperUtils.getAppGalleryIntent();
    }

    /**
     * 多语言切换时，重新显示通知栏
     *
     * @param intent 意图
     */
    public static void onLocaleChanged(Intent intent) {
        // Ignores anything but a locale-change intent, including null.
        if (intent == null || !Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // A false flag means the notification was requested, so it is rebuilt and posted again
        // under the same id with the new language's strings.
        if (!mMapNotifyAvailable) {
            DraleRiaLog.debug(TAG, "update map notification");
            sendGuideNotification(CarApplication.getAppContext(), GUIDE_NAVIGATION);
        }
        if (!mMusicNotifyAvailable) {
            DraleRiaLog.debug(TAG, "update music notification");
            sendGuideNotification(CarApplication.getAppContext(), GUIDE_MUSIC);
        }
        // The channel name is refreshed even when no guide notification is shown.
        updateChannelName(CarApplication.getAppContext());
    }

    /**
     * 更新通知名字
     *
     * @param context 上下文
     */
    private static void updateChannelName(Context context) {
        // Renames the shared channel object and hands it to NotificationUtil again.
        if (sChannel != null) {
            DraleRiaLog.debug(TAG, "update app guide notification channel");
            sChannel.setName(context.getString(R.string.push_channel));
            NotificationUtil.createChannel(sChannel);
        }
    }

    /**
     * 检查升级应用
     */
    public static void checkUpdateOnConnect() {
        DraleRiaLog.debug(TAG, "Check for update when connect the device!~");
        // Turns automatic checking on before the background check, which runs with 0 and null
        // arguments.
        UpdateUtils.setAutoCheckEnabled(true);
        UpdateUtils.checkUpdateInBackground(CarApplication.getAppContext(), 0, null);
    }

    /**
     * True only when neither map nor music notification is marked as posted.
     */
    public static boolean areNotificationsAvailable() {
        return mMapNotifyAvailable && mMusicNotifyAvailable;
    }
}
