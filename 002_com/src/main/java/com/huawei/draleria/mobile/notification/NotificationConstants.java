/*
 * Shared channel IDs, notification IDs, request codes, broadcast actions and the receiver
 * permission that tie DrivingSceneNotifManager, its service and DrivingSceneNotifReceiver
 * together. The live notification's ID is used both by the manager's post and by the service's
 * startForeground. The unsupported-mode notice uses a separate ID and a channel whose ID extends
 * CHANNEL_ID. Request codes double as PendingIntent request codes and select the broadcast action
 * in createActionIntent.
 */
package com.huawei.draleria.mobile.notification;

/**
 * 驾驶场景通知常量
 *
 */
public final class NotificationConstants {
    private NotificationConstants() {}

    /**
     * 渠道id
     */
    public static final String CHANNEL_ID = "DraleRiaDrivingScene";

    /**
     * 不支持的渠道id
     */
    public static final String NOT_SUPPORT_CHANNEL_ID =
            CHANNEL_ID + "_driving_mode_not_supported";

    /**
     * 前台通知ID
     */
    public static final int LIVE_NAVI_NTF_ID = 200;

    /**
     * 不支持驾驶模式提示通知ID
     */
    public static final int DRIVING_MODE_NOT_SUPPORTED_NTF_ID = 300;

    /**
     * 启动手机应用界面 requestCode
     */
    public static final int REQUEST_CODE_LAUNCHER_MOBILE = 1;

    /**
     * 退出按钮 requestCode
     */
    public static final int REQUEST_CODE_STOP = 2;

    /**
     * 启动手机应用界面
     */
    public static final String ACTION_LAUNCH_MOBILE_ACTIVITY =
            "com.huawei.draleria.LAUNCHER_MOBILE_ACTIVITY";

    /**
     * 退出驾驶场景
     */
    public static final String ACTION_STOP_DRIVING_SCENE =
            "com.huawei.draleria.STOP_DRVING_SCENE";

    /**
     * 刷新驾驶场景实况通知
     */
    public static final String ACTION_DRIVING_SCENE_START =
            "com.huawei.draleria.UPDATE_DRIVING_SCENE_LIVE_NTF";

    /**
     * 广播权限
     */
    public static final String PERMISSION_DRALERIA_NOTIFICATION =
            "com.huawei.draleria.DRALERIA_NOTIFICATION_PERMISSION";
}
