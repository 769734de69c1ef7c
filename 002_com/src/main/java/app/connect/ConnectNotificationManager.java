/*
 * Posts, refreshes and removes two notifications: an ongoing one for a connected car and a
 * connecting one, each on its own channel. A single lazily created instance holds the application
 * context and three flags: visible, cleaned and refreshing. init must run first, because
 * showNotification returns empty while no ShowNotificationReceiver is registered, and
 * cleanNotification unregisters it again. showNotification builds through buildNotification, which
 * picks either a live-notification layout or a grouped layout with disconnect and audio actions.
 * It then posts under the connected id and removes the connecting notification and its channel,
 * while locale changes re-post it and rename the channel.
 */
package app.connect;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.ixvafen.AppIxvaFenUtils;
import app.notify.LiveNotificationHelper;
import app.notify.NotificationUtil;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.draleria.common.audio.AudioDeviceType;
import com.huawei.draleria.common.audio.change.AudioChangeController;
import com.huawei.hicar.common.ui.language.LocaleManagerUtil;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.ShowNotificationReceiver;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mobile.notification.BaseNotificationReceiver;
import com.huawei.draleria.mobile.notification.DrivingSceneStatusBarManager;

import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * 负责车机连接通知的管理，包括发送状态更新通知、获取广播通知对象接口
 *
 */

public class ConnectNotificationManager implements LocaleManagerUtil.Callback {
    private static final String TAG = "ConnectNotificationManager ";

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static ConnectNotificationManager instance;

    /**
     * Recreated by each buildConnectingNotification call and deleted by showNotification once the
     * connected notification is up.
     */
    private static final String CONN_NOTIFICATION_CHANNEL_ID =
            "ConnectNotificationManager.connect";

    /**
     * Registered with high importance on every buildNotification call and renamed by
     * updateChannelName after a locale change.
     */
    private static final String SHOW_NOTIFICATION_CHANNEL_ID = "ConnectNotificationManager.show";

    /**
     * Shared by the connecting notification and the non-live connected notification, so both carry
     * the same group key.
     */
    private static final String DRALERIA_GROUP_NTF_KEY = "draleria_group_notification";

    /**
     * Posted by callers of buildConnectingNotification; cancelled here by showNotification and
     * cleanNotification.
     */
    private static final int NOTIFICATION_ID_CONNECTING = 100;

    private static final int NOTIFICATION_ID_CONNECTED = 101;

    /**
     * Only cancelled here, and only when AppIxvaFenUtils reports notifications as available.
     */
    private static final int NOTIFICATION_ID_APP_RECOMMEND_GUIDE = 105;

    /**
     * Added through IntentExEx.addHwFlags to each of the three broadcast intents below.
     */
    private static final int HW_FLAG_SILENT_START = 16;

    private Context context = null;

    /**
     * Set true right after showNotification posts and false by cancelNotification; it gates
     * updateLiveNotification and is handed to the live-notification helper.
     */
    private boolean visible = false;

    /**
     * Starts true, is set false by a successful showNotification and set true again by
     * cleanNotification; while true, locale changes do not re-post the notification.
     */
    private boolean cleaned = true;

    private boolean mIsRefreshing = false;

    /**
     * Guarded by synchronized(this); a non-null value is what showNotification checks to know init
     * has run.
     */
    private ShowNotificationReceiver receiver = null;

    private ConnectNotificationManager() {
        // Kept so onLanguageChange and updateLiveNotification can rebuild the notification without
        // a context argument.
        this.context = CarApplication.getAppContext();
    }

    /**
     * 初始化语言广播监听
     */
    private void initLocaleListener() {
        // Runs on the background handler posted by init; the receiver is registered before this
        // instance is added as a callback.
        LocaleManagerUtil.getInstance().getReceiver().register();
        LocaleManagerUtil.getInstance().addCallback(this);
    }

    /**
     * 拉起应用的广播
     *
     * @param context 上下文对象
     * @return 拉起应用的Pending Intent
     */
    private PendingIntent getLaunchActivityIntent(Context context) {
        // The package is set so the broadcast stays inside this app; request code 3 keeps this
        // PendingIntent apart from the disconnect (2) and audio (1) ones.
        Intent launchActivityIntent = new Intent();
        launchActivityIntent.setPackage(context.getPackageName());
        launchActivityIntent.setAction("com.huawei.hicar.LAUNCH_ACTIVITY");
        IntentExEx.addHwFlags(launchActivityIntent, HW_FLAG_SILENT_START);
        return PendingIntent.getBroadcast(
                context, 3, launchActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 断开设备的广播
     *
     * @param context  上下文对象
     * @param deviceId 设备ID
     * @return 断开设备的Pending Intent
     */
    private PendingIntent getDisconnectIntent(Context context, String deviceId) {
        Intent disconnectIntent = new Intent();
        disconnectIntent.setPackage(context.getPackageName());
        disconnectIntent.setAction("com.huawei.hicar.DISCONNECT_DEVICE");
        // With a fixed request code and FLAG_UPDATE_CURRENT, a later call swaps the car_id extra
        // in any PendingIntent of this kind already handed out.
        disconnectIntent.putExtra("car_id", deviceId);
        IntentExEx.addHwFlags(disconnectIntent, HW_FLAG_SILENT_START);
        return PendingIntent.getBroadcast(
                context, 2, disconnectIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 切换音频的广播
     *
     * @param context 上下文对象
     * @return 切换音频的Pending Intent
     */
    private PendingIntent getAudioChangeIntent(Context context) {
        Intent changeAudioDeviceIntent = new Intent();
        changeAudioDeviceIntent.setPackage(context.getPackageName());
        changeAudioDeviceIntent.setAction("com.huawei.hicar.CHANGER_AUDIO_DEVICE");
        IntentExEx.addHwFlags(changeAudioDeviceIntent, HW_FLAG_SILENT_START);
        return PendingIntent.getBroadcast(
                context, 1, changeAudioDeviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds the connected notification, calling buildNotification's helpers for the three
     * PendingIntents and choosing the layout from LiveNotificationHelper.isEnabled.
     */
    private Notification buildNotification(
            Context context, String deviceId, String deviceName) {
        Icon disconnectIcon =
                Icon.createWithResource(context, R.drawable.ic_disconnect_button_new);
        Notification.Action disconnectAction =
                new Notification.Action.Builder(disconnectIcon,
                        context.getString(R.string.disconnect), getDisconnectIntent(context, deviceId))
                        .build();
        // Ongoing, with no timestamp, and alerting only once, so re-posts from refreshes and
        // locale changes update the notification in place.
        Notification.Builder ntfBuilder = new Notification.Builder(context, SHOW_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_dm_car_connected)
                .setContentIntent(getLaunchActivityIntent(context))
                .setOngoing(true)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setStyle(new Notification.InboxStyle()
                        .addLine(context.getString(R.string.notification_context)));
        boolean isLiveNotification = false;
        // In the live branch, setActions replaces any earlier actions, with the unlabeled audio
        // action first and disconnect second.
        if (LiveNotificationHelper.isEnabled()) {
            Icon changeAudioDeviceIcon =
                    Icon.createWithResource(context, R.drawable.ic_bluetooth_phone_new);
            Notification.Action changeAudioDeviceAction =
                    new Notification.Action.Builder(changeAudioDeviceIcon, "",
                            getAudioChangeIntent(context))
                            .build();
            ntfBuilder.setContentTitle(context.getString(R.string.desc_app_name))
                    .setContentText(getDeviceSubtitle(context))
                    .setActions(changeAudioDeviceAction, disconnectAction);
            // showNotification calls this before it sets visible, so the first post passes false
            // and later refreshes pass true.
            LiveNotificationHelper.applyLiveNotification(ntfBuilder, visible);
            isLiveNotification = true;
        } else {
            // Without live notifications, the title embeds deviceName and the audio action is
            // added after disconnect only when a device is connected.
            ntfBuilder.setGroup(DRALERIA_GROUP_NTF_KEY)
                    .setContentTitle(String.format(context.getString(R.string.ntf_connected_context), deviceName))
                    .addAction(disconnectAction);
            addAudioAction(context, ntfBuilder);
        }
        // Keeps the status-bar capsule in step with whichever layout was just chosen.
        DrivingSceneStatusBarManager.getInstance().setLiveCapsuleEnabled(isLiveNotification);
        DraleRiaLog.info(TAG, "setChannelId " + SHOW_NOTIFICATION_CHANNEL_ID);
        // The channel is registered again on each build with the current localized name before the
        // builder gets its channel id.
        NotificationUtil.createChannel(
                new NotificationChannel(SHOW_NOTIFICATION_CHANNEL_ID,
                        getChannelName(), NotificationManager.IMPORTANCE_HIGH));
        ntfBuilder.setChannelId(SHOW_NOTIFICATION_CHANNEL_ID);
        return ntfBuilder.build();
    }

    /**
     * 单例模式获取车机连接通知管理类对象
     *
     * @return 车机连接管理类对象
     */
    public static synchronized ConnectNotificationManager getInstance() {
        if (instance == null) {
            instance = new ConnectNotificationManager();
        }
        return instance;
    }

    /**
     * Returns the local_mode text when there is no current device or audio is routed to the car;
     * otherwise it returns current_device with the device address.
     */
    private String getDeviceSubtitle(Context context) {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            return context.getString(R.string.local_mode);
        }
        if (AudioChangeController.getInstance().getAudioDeviceType() == AudioDeviceType.DEVICE_CAR) {
            return context.getString(R.string.local_mode);
        } else {
            return (context.getString(R.string.current_device,
                    deviceInfo.getAddress()));
        }
    }

    /**
     * 获取通知频道名称
     *
     * @return 频道名称
     */
    private String getChannelName() {
        return String.format(context.getString(R.string.ntf_connected_context),
                CommonUtil.getAppName(context));
    }

    /**
     * Returns true when a parameter is unusable, so callers abort on true. Checks run in order:
     * null context, then empty deviceId, then null deviceName. An empty deviceName passes.
     */
    private boolean checkParams(Context context, String deviceId, String deviceName) {
        if (context == null) {
            DraleRiaLog.warn(TAG, "context is null.");
            return true;
        }
        if (TextUtils.isEmpty(deviceId)) {
            DraleRiaLog.warn(TAG, "deviceId is empty.");
            return true;
        }
        if (deviceName == null) {
            DraleRiaLog.warn(TAG, "deviceName is null.");
            return true;
        }
        return false;
    }

    /**
     * Labels the audio action from the current route. PHONE_SPEAKER gives the change text with
     * terminal_mode, PHONE gives fixed_call, BLUETOOTH gives the change text with bluetooth_mode,
     * and any other type, such as DEVICE_CAR, gives the change text with the device address.
     */
    private void addAudioAction(Context context, Notification.Builder ntfBuilder) {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (context == null || deviceInfo == null) {
            return;
        }
        AudioDeviceType deviceType = AudioChangeController.getInstance().getAudioDeviceType();
        String changeAudioDeviceDesc = deviceType == AudioDeviceType.DEVICE_PHONE_SPEAKER
                ? context.getString(R.string.connect_notification_change_audio_device_desc, context.getString(R.string.terminal_mode))
                : deviceType == AudioDeviceType.DEVICE_PHONE
                ? context.getString(R.string.fixed_call)
                : deviceType == AudioDeviceType.DEVICE_BLUETOOTH
                ? context.getString(R.string.connect_notification_change_audio_device_desc, context.getString(R.string.bluetooth_mode))
                : context.getString(R.string.connect_notification_change_audio_device_desc, deviceInfo.getAddress());
        ntfBuilder.addAction(1, changeAudioDeviceDesc,
                getAudioChangeIntent(context));
    }

    /**
     * Does nothing until buildNotification has created the channel once; after that it renames the
     * channel and registers it again.
     */
    private void updateChannelName() {
        Optional<NotificationChannel> dataOptional =
                NotificationUtil.getChannel(SHOW_NOTIFICATION_CHANNEL_ID);
        if (dataOptional.isPresent()) {
            dataOptional.get().setName(getChannelName());
            NotificationUtil.createChannel(dataOptional.get());
        }
    }

    /**
     * 清除通知
     */
    public void cleanNotification() {
        DraleRiaLog.info(TAG, "clean notification");
        // Set before the cancels, so a locale change arriving mid-clean does not re-post.
        cleaned = true;
        NotificationUtil.cancelNotification(NOTIFICATION_ID_CONNECTING);
        NotificationUtil.cancelNotification(NOTIFICATION_ID_CONNECTED);
        if (AppIxvaFenUtils.areNotificationsAvailable()) {
            NotificationUtil.cancelNotification(NOTIFICATION_ID_APP_RECOMMEND_GUIDE);
        }
        // Uses the same lock as init and the receiver check in showNotification; once receiver is
        // null, showNotification returns empty until init runs again.
        synchronized (this) {
            BaseNotificationReceiver currentReceiver = receiver;
            if (currentReceiver != null) {
                currentReceiver.unregister();
            }
            receiver = null;
        }
    }

    /**
     * 隐藏车机已连接的通知
     */
    public void cancelNotification() {
        // Only hides the connected notification. The receiver stays registered and cleaned is
        // unchanged, so a later showNotification or locale change can post it again.
        DraleRiaLog.info(TAG, "a negative way to clean ntf");
        NotificationUtil.cancelNotification(NOTIFICATION_ID_CONNECTED);
        visible = false;
    }

    /**
     * 构建正在连接的通知
     *
     * @param context 上下文对象
     * @return 通知对象
     */
    public Optional<Notification> buildConnectingNotification(Context context) {
        // Only builds the notification; posting under the connecting id is up to the caller, and
        // showNotification later cancels it.
        if (context == null) {
            DraleRiaLog.warn(TAG, "context is null.");
            return Optional.empty();
        }
        NotificationCompat.Builder ntfBuilder = new NotificationCompat.Builder(
                context, CONN_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_dm_car_connected)
                .setGroup(DRALERIA_GROUP_NTF_KEY)
                .setContentTitle(context.getString(R.string.ntf_connecting_context,
                        CommonUtil.getAppNewName()));
        DraleRiaLog.info(TAG, "setChannelId " + CONN_NOTIFICATION_CHANNEL_ID);
        // The channel name is the same text as the title and uses default importance, below the
        // connected channel.
        NotificationUtil.createChannel(
                new NotificationChannel(CONN_NOTIFICATION_CHANNEL_ID,
                        context.getString(R.string.ntf_connecting_context,
                                CommonUtil.getAppNewName()), NotificationManager.IMPORTANCE_DEFAULT));
        ntfBuilder.setChannelId(CONN_NOTIFICATION_CHANNEL_ID);
        return Optional.ofNullable(ntfBuilder.build());
    }

    /**
     * 初始化通知管理
     */
    public void init() {
        // Creates and registers the receiver once, but posts the locale listener setup on every
        // call.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new ShowNotificationReceiver();
                receiver.register();
            }
            TaskExecutor.getInstance().getBackgroundHandler().post(() -> initLocaleListener());
        }
    }

    /**
     * 语言变化监听方法
     *
     * @param intent 广播intent
     */
    @Override
    public void onLanguageChange(Intent intent) {
        // Intents without an action are dropped before the channel rename as well.
        if (!IntentWrapperUtils.hasAction(intent)) {
            return;
        }
        // Re-posts only after a successful show that has not been cleaned, and only for
        // ACTION_LOCALE_CHANGED, using the hashed id and the address as the name.
        if (!cleaned && Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
            if (deviceInfo != null) {
                DraleRiaLog.info(TAG, "language changed");
                showNotification(context, deviceInfo.getHashedDeviceId(),
                        deviceInfo.getAddress());
            }
        }
        // Reached for any intent that has an action, even when nothing was re-posted.
        updateChannelName();
    }

    /**
     * 显示车机已连接的通知
     *
     * @param context    上下文对象
     * @param deviceId   设备id
     * @param deviceName 设备名称
     * @return 通知对象
     */
    public Optional<Notification> showNotification(
            Context context, String deviceId, String deviceName) {
        // Only the receiver check is held under the lock; building and posting run outside it.
        synchronized (this) {
            if (receiver == null) {
                DraleRiaLog.warn(TAG, "notification is not init");
                return Optional.empty();
            }
        }

        // Example: deviceId "" or a null deviceName makes checkParams return true, so nothing is
        // posted and empty is returned.
        if (checkParams(context, deviceId, deviceName)) {
            return Optional.empty();
        }

        // A refresh counts as finished as soon as a show starts, whether it then succeeds or not.
        setRefreshing(false);
        Notification notification = buildNotification(context, deviceId, deviceName);

        NotificationUtil.postNotification(NOTIFICATION_ID_CONNECTED, notification);
        visible = true;

        // If the connecting channel still exists, the connecting notification is cancelled and its
        // channel deleted, so the next buildConnectingNotification starts with a fresh channel.
        Optional<NotificationChannel> dataOptional =
                NotificationUtil.getChannel(CONN_NOTIFICATION_CHANNEL_ID);

        if (dataOptional.isPresent()) {
            DraleRiaLog.info(TAG, "cancel connecting notification");
            NotificationUtil.cancelNotification(NOTIFICATION_ID_CONNECTING);
            NotificationUtil.deleteChannel(CONN_NOTIFICATION_CHANNEL_ID);
        }
        // Cleared only after a successful post; this re-enables locale-driven re-posts in
        // onLanguageChange.
        cleaned = false;
        return Optional.ofNullable(notification);
    }

    /**
     * 更新实况通知显示内容
     */
    public void updateLiveNotification() {
        // Re-posts through showNotification only when live notifications are enabled, the
        // notification is visible and a device is connected, so the subtitle and audio route are
        // rebuilt.
        boolean isSupportLiveNotification = LiveNotificationHelper.isEnabled();
        DraleRiaLog.info(TAG, "updateLiveNotification, isSupportLiveNotification:"
            + isSupportLiveNotification + " mIsShowNotificationVisible:" + visible);
        if (isSupportLiveNotification && visible) {
            DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
            if (deviceInfo != null) {
                showNotification(context, deviceInfo.getHashedDeviceId() , deviceInfo.getAddress());
            }
        }
    }

    public boolean isCleaned() {
        return cleaned;
    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    /**
     * 设置连接通知是否正在刷新
     *
     * @param refreshing 是否正在刷新，true：正在刷新，false：刷新完
     */
    public void setRefreshing(boolean refreshing) {
        // Read through isRefreshing; showNotification resets it to false before building.
        this.mIsRefreshing = refreshing;
    }
}
