package com.huawei.draleria.client.control.park.notification;

import app.notify.NotificationUtil;
import app.util3.DraleRiaLog;

/**
 * 停车与寻车通知管理，按通知类型取消通知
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
}
