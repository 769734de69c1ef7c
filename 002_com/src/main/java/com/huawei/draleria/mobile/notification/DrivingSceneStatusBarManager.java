/*
 * Controls the status bar capsule through a StatusBarDriveHelper that exists only when live
 * notifications are unsupported at construction. Every capsule method does nothing while the
 * helper is null. setLiveCapsuleEnabled is called on each live-notification post and records, in
 * the live_data_capsule setting, whether live style has taken over. The first time it has, the
 * method hides the capsule and drops the helper.
 */
package com.huawei.draleria.mobile.notification;

import app.mobile.SettingsHelper;

import app.util3.DraleRiaLog;

import app.drivemode.StatusBarDriveHelper;

import app.notify.LiveNotificationHelper;

/**
 * 胶囊态管理类
 *
 */
public class DrivingSceneStatusBarManager {
    /**
     * Null while live notifications handle the capsule; once setLiveCapsuleEnabled(true) clears
     * it, nothing recreates it.
     */
    private StatusBarDriveHelper liveCapsule;

    private DrivingSceneStatusBarManager() {
        boolean isSupportLiveNotification = LiveNotificationHelper.isEnabled();
        DraleRiaLog.d("DrivingSceneStatusBarManager ", "isSupportLiveNotification:" + isSupportLiveNotification);
        if (!isSupportLiveNotification) {
            liveCapsule = new StatusBarDriveHelper();
        }
    }

    private static class StatusBarManagerHolder {
        private static final DrivingSceneStatusBarManager INSTANCE =
                new DrivingSceneStatusBarManager();

        static DrivingSceneStatusBarManager getInstance() {
            return INSTANCE;
        }
    }

    public static DrivingSceneStatusBarManager getInstance() {
        return DrivingSceneStatusBarManager.StatusBarManagerHolder.getInstance();
    }

    /**
     * 解锁屏幕后重新编辑胶囊
     */
    public void startCapsule() {
        if (liveCapsule != null) {
            liveCapsule.exitDrivingScene();
        }
    }

    /**
     * 停止胶囊
     */
    public void stopCapsule() {
        if (liveCapsule != null) {
            liveCapsule.enterDrivingScene();
        }
    }

    /**
     * 显示隐藏胶囊
     *
     * @param isVisible 是否显示
     */
    public void setCapsuleVisible(boolean isVisible) {
        if (liveCapsule != null) {
            liveCapsule.sendDriveModeBroadcast(isVisible);
        }
    }

    /**
     * 设置胶囊状态
     *
     * @param isAcquireIntervene 状态
     */
    public void setCapsuleState(boolean isAcquireIntervene) {
        if (liveCapsule != null) {
            liveCapsule.setPendingShow(isAcquireIntervene);
        }
    }

    /**
     * 刷新胶囊
     */
    public void refreshCapsule() {
        if (liveCapsule != null) {
            liveCapsule.restoreDrivingScene();
        }
    }

    /**
     * 胶囊状态更新
     *
     * @param isSupportLiveNotification 是否支持实况通知
     */
    public void setLiveCapsuleEnabled(boolean isSupportLiveNotification) {
        // Without live support the setting is reset to false, so a later switch to live style runs
        // the hand-over again.
        if (!isSupportLiveNotification) {
            SettingsHelper.putBoolean("live_data_capsule", false);
            return;
        }

        // The hand-over has already happened, so there is nothing to do.
        if (SettingsHelper.getBoolean("live_data_capsule", false)) {
            return;
        }

        // Example: on the first post with live support and the setting false, this creates a
        // helper if needed, broadcasts the capsule as hidden, stores true and drops the helper.
        // The next post returns at the check above.
        if (liveCapsule == null) {
            liveCapsule = new StatusBarDriveHelper();
        }
        liveCapsule.sendDriveModeBroadcast(false);
        SettingsHelper.putBoolean("live_data_capsule", true);
        liveCapsule = null;
    }
}
