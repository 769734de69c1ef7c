/*
 * Owns the driving-scene notifications as a lazily created singleton, driven by mode-switch
 * callbacks. Scene start or switching back to the phone calls startService, which binds
 * DrivingSceneNotifService and registers the notification-button receiver; the service's onBind
 * posts the live notification through sendLiveNotification and makes itself foreground. Car
 * connection, scene stop and switching to the car call cancelNotification, which removes the
 * notification, unbinds and unregisters. serviceBound and notificationVisible carry that state
 * between calls and gate re-posting on language change and on update broadcasts. A separate
 * auto-cancel notice reports that driving mode is unsupported.
 */
package com.huawei.draleria.mobile.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Icon;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.hicar.common.ui.language.LocaleManagerUtil;

import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;

import app.notify.NotificationUtil;
import app.notify.LiveNotificationHelper;

import java.util.Optional;

/**
 * 驾驶场景通知管理类
 *
 */
public class DrivingSceneNotifManager implements IModeSwitchListener, LocaleManagerUtil.Callback {
    /**
     * True from a post until cancelNotification. It is passed to
     * LiveNotificationHelper.applyLiveNotification as the state before each post, and
     * updateLiveNotification needs it to be true before it re-posts.
     */
    private boolean notificationVisible = false;

    /**
     * Volatile flag guarding bind and unbind, so repeated start or cancel calls do nothing. It is
     * set only when bindService did not throw.
     */
    private volatile boolean serviceBound = false;

    private final DrivingSceneNotifReceiver receiver = new DrivingSceneNotifReceiver();

    private final IModeSwitchCallbacks modeSwitchCallbacks = new DrivingSceneModeCallbacks();

    /**
     * Its callbacks do nothing: the bind with BIND_AUTO_CREATE is what creates the service and
     * runs its onBind, which posts the notification.
     */
    private final ServiceConnection serviceConnection = new DrivingSceneServiceConnection();

    private DrivingSceneNotifManager() {}

    /**
     * The notification is removed and the flag cleared even when nothing is bound; the early
     * return only skips unbinding and unregistering the receiver.
     */
    private void cancelNotification() {
        DraleRiaLog.d("DrivingSceneNotifManager ", "cancelNotification enter,isServiceBind:" + serviceBound);
        NotificationUtil.cancelNotification(NotificationConstants.LIVE_NAVI_NTF_ID);
        notificationVisible = false;
        if (!serviceBound) {
            return;
        }
        Context context = CarApplication.getAppContext();
        Intent intent = new Intent(context, DrivingSceneNotifService.class);
        IntentExEx.addHwFlags(intent, 16);
        try {
            // Unbinding lets the system destroy the bound service, and its onDestroy then stops
            // foreground and removes the language callback.
            context.unbindService(serviceConnection);
            serviceBound = false;
        } catch (SecurityException | IllegalArgumentException e) {
            DraleRiaLog.e("DrivingSceneNotifManager ", "stop service error " + e.getMessage());
        }
        receiver.unregister();
    }

    /**
     * Builds a broadcast PendingIntent limited to this package. The request code picks the action,
     * and any other code leaves the intent without one. Distinct request codes keep the two button
     * intents apart, FLAG_UPDATE_CURRENT refreshes an existing one, and the returned Optional is
     * never empty.
     */
    private Optional<PendingIntent> createActionIntent(Context context, int notificationButtonRequestCode) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        switch (notificationButtonRequestCode) {
            case NotificationConstants.REQUEST_CODE_LAUNCHER_MOBILE:
                intent.setAction(NotificationConstants.ACTION_LAUNCH_MOBILE_ACTIVITY);
                break;
            case NotificationConstants.REQUEST_CODE_STOP:
                intent.setAction(NotificationConstants.ACTION_STOP_DRIVING_SCENE);
                break;
            default:
                break;
        }
        IntentExEx.addHwFlags(intent, 16);
        return Optional.of(PendingIntent.getBroadcast(context, notificationButtonRequestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * makes that thread safe.
     */
    private static class DrivingSceneNotifHolder {
        private static final DrivingSceneNotifManager INSTANCE =
                new DrivingSceneNotifManager();

        static DrivingSceneNotifManager getInstance() {
            return INSTANCE;
        }
    }

    public static DrivingSceneNotifManager getInstance() {
        return DrivingSceneNotifHolder.getInstance();
    }

    /**
     * Static so it holds no manager reference; each callback goes back through getInstance.
     */
    private static class DrivingSceneModeCallbacks implements IModeSwitchCallbacks {
        @Override
        public void onCarConnected() {
            DraleRiaLog.d("DrivingSceneNotifManager ", "onCarConnected");
            DrivingSceneNotifManager.getInstance().cancelNotification();
        }

        @Override
        public void onPhoneDrivingSceneStart() {
            DraleRiaLog.d("DrivingSceneNotifManager ", "onPhoneDrivingSceneStart");
            DrivingSceneNotifManager.getInstance().startService();
        }

        @Override
        public void onPhoneDrivingSceneStop() {
            DraleRiaLog.d("DrivingSceneNotifManager ", "onPhoneDrivingSceneStop");
            DrivingSceneNotifManager.getInstance().cancelNotification();
        }

        @Override
        public void onSwitchBackToPhone() {
            DraleRiaLog.d("DrivingSceneNotifManager ", "onSwitchBackToPhone");
            DrivingSceneNotifManager.getInstance().startService();
        }

        @Override
        public void onSwitchToCar() {
            DraleRiaLog.d("DrivingSceneNotifManager ", "onSwitchToCar");
            DrivingSceneNotifManager.getInstance().cancelNotification();
        }
    }

    private static class DrivingSceneServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {}

        @Override
        public void onServiceDisconnected(ComponentName name) {}
    }

    @Override
    public IModeSwitchCallbacks getModeSwitchCallbacks() {
        return modeSwitchCallbacks;
    }

    /**
     * 注册语言变化监听，刷新自己的UI
     */
    public void registerLanguageListener() {
        DraleRiaLog.d("DrivingSceneNotifManager ", "initLanguageListener");
        // Registers LocaleManagerUtil's receiver, then adds this manager as a callback so
        // onLanguageChange can be called.
        LocaleManagerUtil.getInstance().getReceiver().register();
        LocaleManagerUtil.getInstance().addCallback(this);
    }

    /**
     * 移除语言变化监听
     */
    public void unregisterLanguageListener() {
        DraleRiaLog.d("DrivingSceneNotifManager ", "removeLanguageListener");
        LocaleManagerUtil.getInstance().removeCallback(this);
    }

    /**
     * 发送通知
     *
     * @return 返回通知
     */
    public Optional<Notification> sendLiveNotification() {
        Context context = CarApplication.getAppContext();

        // The high-importance channel is created on each post with the current driving_mode string
        // as its name.
        NotificationUtil.createChannel(new NotificationChannel(NotificationConstants.CHANNEL_ID,
                context.getString(R.string.driving_mode), NotificationManager.IMPORTANCE_HIGH));

        Icon actionIcon = Icon.createWithResource(context, R.drawable.app_exit_icon);
        Notification.Builder builder = new Notification.Builder(context, NotificationConstants.CHANNEL_ID);
        // The exit button sends ACTION_STOP_DRIVING_SCENE and tapping the notification sends
        // ACTION_LAUNCH_MOBILE_ACTIVITY. Both are handled by DrivingSceneNotifReceiver.
        PendingIntent exitActionPendingIntent =
                createActionIntent(context, NotificationConstants.REQUEST_CODE_STOP).orElse(null);
        Notification.Action.Builder exitActionBuilder = new Notification.Action.Builder(actionIcon,
                context.getString(R.string.exit_driving_mode), exitActionPendingIntent);
        Notification.Action exitAction = exitActionBuilder.build();

        // Ongoing, so the user cannot swipe it away, and alerting only once, so re-posts under the
        // same ID stay silent.
        builder.setSmallIcon(R.mipmap.ic_mobile_status_bar)
                .setContentIntent(
                        createActionIntent(context, NotificationConstants.REQUEST_CODE_LAUNCHER_MOBILE).orElse(null))
                .setOngoing(true)
                .setShowWhen(false).setOnlyAlertOnce(true).setActions(exitAction);

        boolean isSupportLiveNotification = LiveNotificationHelper.isEnabled();
        // Live style gets a running title with driving_mode as text, and applyLiveNotification
        // receives notificationVisible as it was before this post. Otherwise the notification
        // joins a group with driving_mode as its title.
        if (isSupportLiveNotification) {
            builder.setContentTitle(context.getString(R.string.activity_is_running))
                    .setContentText(context.getString(R.string.driving_mode));
            LiveNotificationHelper.applyLiveNotification(builder, notificationVisible);
        } else {
            builder.setGroup("draleria_group_notification");
            builder.setContentTitle(context.getString(R.string.driving_mode));
        }

        // Reports live-notification support on each post; when live style is on, the status bar
        // manager hides its own capsule once and stops using it.
        DrivingSceneStatusBarManager.getInstance().setLiveCapsuleEnabled(isSupportLiveNotification);

        Notification notification = builder.build();
        // This is the same ID the service passes to startForeground, so each re-post replaces the
        // foreground notification instead of adding one.
        NotificationUtil.postNotification(NotificationConstants.LIVE_NAVI_NTF_ID, notification);
        notificationVisible = true;
        DraleRiaLog.d("DrivingSceneNotifManager ", "sendShowNotification");
        return Optional.ofNullable(notification);
    }

    /**
     * 发送通知
     *
     * @param title 通知标题
     */
    public void sendUnsupportedNotification(CharSequence title) {
        // A null or empty title posts nothing, since the title also names the channel.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // High importance, shown through Do Not Disturb, and private on the lock screen.
        NotificationChannel channel = new NotificationChannel(NotificationConstants.NOT_SUPPORT_CHANNEL_ID, title,
                NotificationManager.IMPORTANCE_HIGH);
        channel.setBypassDnd(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationUtil.createChannel(channel);

        Context context = CarApplication.getAppContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationConstants
                .NOT_SUPPORT_CHANNEL_ID).setSmallIcon(R.mipmap.ic_mobile_status_bar)
                .setGroup("draleria_group_notification").setContentTitle(title)
                .setContentIntent(
                        createActionIntent(context, NotificationConstants.REQUEST_CODE_LAUNCHER_MOBILE).orElse(null))
                .setShowWhen(false).setAutoCancel(true);

        boolean isSupportLiveNotification = LiveNotificationHelper.isEnabled();
        if (isSupportLiveNotification) {
            // With live notifications the app name becomes the title and the given text moves to
            // the body.
            builder.setContentTitle(context.getResources().getString(com.huawei.perception.R.string.app_new_name))
                    .setContentText(title);
        }

        // Posted under its own ID, so it sits beside the live notification and is removed
        // separately by cancelUnsupportedNotification.
        NotificationUtil.postNotification(NotificationConstants.DRIVING_MODE_NOT_SUPPORTED_NTF_ID, builder.build());
        DraleRiaLog.d("DrivingSceneNotifManager ", "sendUnsupportedNotification");
    }

    /**
     * 如果后台任务没有绑定service则就绑定
     */
    public void startService() {
        DraleRiaLog.d("DrivingSceneNotifManager ", "startService enter, isServiceBind:" + serviceBound);
        // When already bound there is nothing to do, because the receiver was registered during
        // that earlier call.
        if (serviceBound) {
            return;
        }
        Context context = CarApplication.getAppContext();
        Intent intent = new Intent(context, DrivingSceneNotifService.class);
        IntentExEx.addHwFlags(intent, 16);
        try {
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            // Set only when bindService returns without throwing. The receiver below is registered
            // either way, and its own flag stops a second registration.
            serviceBound = true;
        } catch (SecurityException | IllegalArgumentException | IllegalStateException e) {
            DraleRiaLog.e("DrivingSceneNotifManager ", "start service error");
        }
        receiver.register();
    }

    /**
     * 刷新通知
     */
    public void updateLiveNotification() {
        boolean isSupportLiveNotification = LiveNotificationHelper.isEnabled();
        DraleRiaLog.d("DrivingSceneNotifManager ",
                "updateLiveNotification in driving scene, isSupportLiveNotification:"
                        + isSupportLiveNotification + " mIsShowNotificationVisible:" + notificationVisible);
        // Re-posts only while the live notification is showing and live style is on;
        // DrivingSceneNotifReceiver calls this for the ACTION_DRIVING_SCENE_START broadcast.
        if (isSupportLiveNotification && notificationVisible) {
            sendLiveNotification();
        }
    }

    @Override
    public void onLanguageChange(Intent intent) {
        if (!IntentWrapperUtils.hasAction(intent)) {
            DraleRiaLog.w("DrivingSceneNotifManager ", "onLanguageChange -> intent is Invalid");
            return;
        }
        // Re-posting rebuilds every string in the new locale, and it happens only while the
        // service is bound.
        if (serviceBound && Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            sendLiveNotification();
        } else {
            DraleRiaLog.w("DrivingSceneNotifManager ",
                    "onLanguageChange -> notification not displayed or action not match");
        }
    }

    /**
     * Removes only the unsupported-mode notice; BaseNotificationReceiver calls this 5000 ms after
     * posting it.
     */
    public void cancelUnsupportedNotification() {
        NotificationUtil.cancelNotification(NotificationConstants.DRIVING_MODE_NOT_SUPPORTED_NTF_ID);
    }
}
