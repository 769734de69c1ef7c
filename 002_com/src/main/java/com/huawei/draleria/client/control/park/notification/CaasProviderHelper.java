package com.huawei.draleria.client.control.park.notification;

/**
 * 停车与寻车通知的选项
 *
 */
public class CaasProviderHelper {
    private CaasProviderHelper() {
    }

    /**
     * 通知选项，由ParkNotificationManager.NotificationOptionsBuilder构建
     */
    public static class NotifyInfo {
        private final boolean isOngoing;

        NotifyInfo(boolean isOngoing) {
            this.isOngoing = isOngoing;
        }

        /**
         * 通知是否常驻，常驻的通知不能被用户划掉，点击后也不消失
         *
         * @return true表示常驻
         */
        public boolean isOngoing() {
            return isOngoing;
        }
    }
}
