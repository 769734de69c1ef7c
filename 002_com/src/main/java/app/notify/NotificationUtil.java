/*
 * Wraps the system NotificationManager so callers can post and cancel notifications, create, read
 * and delete channels, and find an active notification by channel, without handling a missing
 * manager themselves. Each method that reaches the manager gets it through getNotificationManager.
 * That method caches it in a static field after the first successful lookup from the application
 * context. Most failures are logged and turned into false, an empty Optional or a plain return;
 * only the active-notification query is not wrapped in a try.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;

import app.util3.DraleRiaLog;

import java.util.Optional;

public class NotificationUtil {
    /**
     * Null until the first successful lookup, then reused; a failed lookup leaves it null so the
     * next call tries again.
     */
    private static NotificationManager notificationManager;

    /**
     * 发送通知
     *
     * @param id 通知 ID
     * @param notification 通知
     * @return true为成功发送通知，false为无法发送通知
     */
    public static boolean postNotification(int id, Notification notification) {
        // A null notification is rejected before the manager is even looked up.
        if (notification == null) {
            DraleRiaLog.warn("NotificationManagerUtil ", "notification is null");
            return false;
        }

        Optional<NotificationManager> manager = getNotificationManager();
        if (!manager.isPresent()) {
            DraleRiaLog.warn("NotificationManagerUtil ", "can not get notification manager");
            return false;
        }

        // True only means notify returned without throwing; a RuntimeException is logged with the
        // id and turned into false.
        try {
            manager.get().notify(id, notification);
            return true;
        } catch (RuntimeException e) {
            DraleRiaLog.error(
                    "NotificationManagerUtil ", "notify notification id runtime exception,notificationId=" + id);
        }

        return false;
    }

    /**
     * 取消通知
     *
     * @param id 通知 ID
     * @return true为成功取消通知，false为无法取消通知
     */
    public static boolean cancelNotification(int id) {
        // No input check is needed; any int id is passed straight to cancel.
        Optional<NotificationManager> manager = getNotificationManager();
        if (!manager.isPresent()) {
            DraleRiaLog.warn("NotificationManagerUtil ", "can not get notification manager");
            return false;
        }

        // As with posting, true means the cancel call returned normally, and a RuntimeException
        // becomes false.
        try {
            manager.get().cancel(id);
            return true;
        } catch (RuntimeException e) {
            DraleRiaLog.error("NotificationManagerUtil ", "cancel notification id runtime exception,notificationId=" + id);
        }

        return false;
    }

    /**
     * 创建通道
     *
     * @param channel 通道
     */
    public static void createChannel(NotificationChannel channel) {
        // A null channel is logged and ignored, so nothing is registered.
        if (channel == null) {
            DraleRiaLog.warn("NotificationManagerUtil ", "channel is null");
            return;
        }

        Optional<NotificationManager> manager = getNotificationManager();
        if (!manager.isPresent()) {
            DraleRiaLog.warn("NotificationManagerUtil ", "can not get notification manager");
            return;
        }

        // Failures while registering the channel are logged with its id and not rethrown, so
        // callers cannot tell whether creation succeeded.
        try {
            manager.get().createNotificationChannel(channel);
        } catch (RuntimeException e) {
            DraleRiaLog.error(
                    "NotificationManagerUtil ",
                    "createNotificationChannel runtime exception,channelId=" + channel.getId());
        }
    }

    /**
     * 删除渠道
     *
     * @param channelId 渠道ID
     */
    public static void deleteChannel(String channelId) {
        // TextUtils.isEmpty covers both null and the empty string.
        if (TextUtils.isEmpty(channelId)) {
            DraleRiaLog.warn("NotificationManagerUtil ", "deleteNotificationChannel channelId is null");
            return;
        }

        Optional<NotificationManager> manager = getNotificationManager();
        if (!manager.isPresent()) {
            DraleRiaLog.warn("NotificationManagerUtil ", "can not get notification manager");
            return;
        }

        try {
            manager.get().deleteNotificationChannel(channelId);
        } catch (RuntimeException e) {
            DraleRiaLog.error(
                    "NotificationManagerUtil ", "deleteNotificationChannel runtime exception,channelId=" + channelId);
        }
    }

    /**
     * 通过渠道ID查询消息
     *
     * @param channelId 渠道ID
     */
    public static Optional<Notification> findNotificationByChannel(String channelId) {
        // 如果渠道id为空则不搜索
        if (TextUtils.isEmpty(channelId)) {
            return Optional.empty();
        }
        // 通过渠道id获取关联消息
        StatusBarNotification[] listNotification = getActiveNotifications2();
        // Scans in array order and returns the first notification whose channel id matches,
        // skipping entries whose notification is null.
        if (listNotification != null && listNotification.length > 0) {
            for (StatusBarNotification statusBarNotification : listNotification) {
                Notification notification = statusBarNotification.getNotification();
                if (notification != null && channelId.equals(notification.getChannelId())) {
                    return Optional.ofNullable(notification);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * 获取消息
     *
     * @return 返回通知的数组
     */
    private static StatusBarNotification[] getActiveNotifications2() {
        // A missing manager yields an empty array, so the caller's scan finds nothing.
        Optional<NotificationManager> manager = getNotificationManager();
        if (!manager.isPresent()) {
            DraleRiaLog.warn("NotificationManagerUtil ", "can not get notification manager");
            return new StatusBarNotification[0];
        }
        // Unlike the other calls, this one is outside a try, so a RuntimeException here reaches
        // the caller of findNotificationByChannel.
        return manager.get().getActiveNotifications();
    }

    /**
     * 获取渠道 可能为空
     *
     * @param channelId 渠道ID
     * @return 渠道
     */
    public static Optional<NotificationChannel> getChannel(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            DraleRiaLog.warn("NotificationManagerUtil ", "getNotificationChannel channelId is null");
            return Optional.empty();
        }

        Optional<NotificationManager> manager = getNotificationManager();
        if (!manager.isPresent()) {
            DraleRiaLog.warn("NotificationManagerUtil ", "can not get notification manager");
            return Optional.empty();
        }

        try {
            // getNotificationChannel returns null for an unknown id, which ofNullable maps to an
            // empty Optional.
            return Optional.ofNullable(manager.get().getNotificationChannel(channelId));
        } catch (RuntimeException e) {
            DraleRiaLog.error(
                    "NotificationManagerUtil ", "getNotificationChannel runtime exception,channelId=" + channelId);
        }

        return Optional.empty();
    }

    private static Optional<NotificationManager> getNotificationManager() {
        // Fast path once the manager has been cached.
        if (notificationManager != null) {
            return Optional.ofNullable(notificationManager);
        }

        Context appContext = CarApplication.getAppContext();
        Object service = appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The instanceof test also rejects a null service, so nothing is cached in that case.
        if (!(service instanceof NotificationManager)) {
            return Optional.empty();
        }

        notificationManager = (NotificationManager) service;
        return Optional.ofNullable(notificationManager);
    }
}
