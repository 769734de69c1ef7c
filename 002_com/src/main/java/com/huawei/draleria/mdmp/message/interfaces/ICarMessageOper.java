package com.huawei.draleria.mdmp.message.interfaces;

import android.os.Bundle;

import app.notification.NotificationInfo2;

/**
 * 车机消息操作接口
 *
 */
public interface ICarMessageOper {
    /**
     * 消息打开通知
     *
     * @param notificationInfo 通知信息
     */
    void sendNotificationOpenToCar(NotificationInfo2 notificationInfo);

    /**
     * 通知关闭信息
     *
     * @param notificationInfo 通知信息
     */
    void sendNotificationCloseToCar(NotificationInfo2 notificationInfo);

    /**
     * 发送弹框消息
     *
     * @param message 弹框消息
     * @param dialogId 弹框id
     */
    void sendDialogMessageToCar(Bundle message, int dialogId);
}
