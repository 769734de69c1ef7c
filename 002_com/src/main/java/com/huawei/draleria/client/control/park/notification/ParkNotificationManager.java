package com.huawei.draleria.client.control.park.notification;

import android.app.Notification;

import java.util.Optional;

import app.notify.NotificationUtil;
import app.util3.DraleRiaLog;

/**
 * 停车与寻车通知管理，按通知类型构建和取消通知
 *
 */
public class ParkNotificationManager {
    private static final String TAG = "ParkNotificationManager ";

    private ParkNotificationManager() {
    }

    /**
     * 移除某一类型的通知
     *
     * @param type 通知类型
     */
    public static void removeNotification(String type) {
        int notificationId = getNotificationId(type);
        if (notificationId == -1) {
            DraleRiaLog.warn(TAG, "removeNotification unknown type " + type);
            return;
        }
        NotificationUtil.cancelNotification(notificationId);
    }

    /**
     * 按通知类型构建非常驻的通知
     *
     * @param type 通知类型
     * @return 通知，未知类型为空
     */
    public static Optional<Notification> createNotification(String type) {
        return createNotification(type, new NotificationOptionsBuilder().build());
    }

    /**
     * 按通知类型和选项构建通知
     *
     * @param type 通知类型
     * @param notifyInfo 通知选项
     * @return 通知，未知类型为空
     */
    public static Optional<Notification> createNotification(String type, CaasProviderHelper.NotifyInfo notifyInfo) {
        return getNotifier(type).flatMap(notifier -> notifier.create(notifyInfo));
    }

    private static Optional<TypeNotifier> getNotifier(String type) {
        switch (type) {
            case "ntf_type_take_picture":
                return Optional.of(new TakePictureNotifier());
            case "ntf_type_pdr_stop":
                return Optional.of(new PdrStopNotifier());
            case "ntf_type_pdr_take_picture":
                return Optional.of(new PdrTakePictureNotifier());
            case "ntf_type_pdr_backtracking":
                return Optional.of(new PdrBacktrackNotifier());
            default:
                DraleRiaLog.warn(TAG, "createNotification unknown type " + type);
                return Optional.empty();
        }
    }

    private static int getNotificationId(String type) {
        switch (type) {
            case "ntf_type_take_picture":
            case "ntf_type_pdr_stop":
            case "ntf_type_pdr_take_picture":
                // The three share one id, the same one as TypeNotifier.TAKE_PICTURE_TIP_NTF_ID.
                return 10001;
            case "ntf_type_pdr_backtracking":
                return 10003;
            default:
                return -1;
        }
    }

    /**
     * 通知选项的Builder，默认非常驻
     */
    public static class NotificationOptionsBuilder {
        private boolean isOngoing;

        /**
         * 设置通知是否常驻
         *
         * @param isOngoing true表示常驻
         * @return Builder
         */
        public NotificationOptionsBuilder setOngoing(boolean isOngoing) {
            this.isOngoing = isOngoing;
            return this;
        }

        public CaasProviderHelper.NotifyInfo build() {
            return new CaasProviderHelper.NotifyInfo(isOngoing);
        }
    }
}
