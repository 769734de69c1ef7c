package app.drivemode;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.mobile.StatusBarJumpActivity;
import com.huawei.draleria.mobile.notification.DrivingSceneNaviListener;
import com.huawei.draleria.mobile.notification.StatusBarReceiver;
import com.huawei.draleria.mobile.MobileLifecycleManager;
import com.huawei.draleria.systemui.navigation.SystemNaviEventReceiver;

import app.mobile.MobileCommonManager;

import app.util3.DraleRiaLog;

/**
 * Drives the status-bar drive scene. drivingActive means the scene was announced as shown;
 * pendingShow means it should be shown once restoreDrivingScene runs.
 */
public class StatusBarDriveHelper {
    private static final String BROADCAST_DRIVEMODE_ACTION = "com.huawei.draleria.action.DRIVEMODE_ENTER_BACKGROUND";

    private StatusBarReceiver statusReceiver;

    private volatile boolean drivingActive = false;

    private volatile boolean pendingShow = false;

    private volatile DrivingSceneNaviListener naviEventListener;

    /**
     * Register navigation event listener
     */
    private void registerNaviListener() {
        // Double-checked creation. The volatile field lets other threads see the new listener, and
        // the same instance is reused so it can be removed later.
        if (naviEventListener == null) {
            synchronized (this) {
                if (naviEventListener == null) {
                    naviEventListener = new DrivingSceneNaviListener();
                }
            }
        }
        // Runs on every call, even when the listener already existed.
        SystemNaviEventReceiver.getInstance().addListener(naviEventListener);
    }

    /**
     * Unregister navigation event listener
     */
    private void unregisterNaviListener() {
        if (naviEventListener == null) {
            return;
        }
        // Removed before the field is cleared, so the instance that was added is the one removed.
        SystemNaviEventReceiver.getInstance().removeListener(naviEventListener);
        synchronized (this) {
            if (naviEventListener != null) {
                naviEventListener = null;
            }
        }
    }

    /**
     * Exit drive mode scene in background
     */
    public void exitDrivingScene() {
        if (!drivingActive) {
            return;
        }

        if (MobileLifecycleManager.getInstance().getActivityCount() == 0) {
            // 如果前台没有可见的activity，则不处理回后台事件
            return;
        }

        // A locked or dark screen also leaves the scene active, so a later call can still exit it.
        if (!MobileCommonManager.isScreenOn() || !MobileCommonManager.isKeyguardUnlocked()) {
            return;
        }

        // Cleared first, so a repeated call returns at the first check.
        drivingActive = false;
        sendDriveModeBroadcast(false);
        unregisterNaviListener();
        // The receiver exists only after restoreDrivingScene, and null is set after unregistering
        // so it is never unregistered twice.
        if (statusReceiver != null) {
            CarApplication.getAppContext().unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
    }

    /**
     * Clears pendingShow so a later restoreDrivingScene does not broadcast again.
     */
    public void enterDrivingScene() {
        drivingActive = true;
        pendingShow = false;
        sendDriveModeBroadcast(true);
    }

    /**
     * Notify DraleRia drive mode scene to run background in phone
     *
     * @param isShow  whether to show drive mode scene in status bar or not
     */
    public void sendDriveModeBroadcast(boolean isShow) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DRIVEMODE_ACTION);
        intent.putExtra("isEnterbackground", isShow);
        intent.putExtra("pkg_name", "com.huawei.draleria");
        intent.putExtra("activity_name", StatusBarJumpActivity.class.getName());
        intent.putExtra("activity_source", "activity_from_systemui");
        // Outside a binder call this is this process's own uid.
        intent.putExtra("u_id", Binder.getCallingUid());
        DraleRiaLog.info("BroadcastCapsuleHelper ", "driving scene status bar isShow : " + isShow);
        // Only receivers holding this permission get the broadcast.
        CarApplication.getAppContext().sendBroadcast(intent, "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM");
    }

    /**
     * Register navigation listener and set drive mode scene which will be showed later
     *
     * @param isDriveMode  whether the drive mode scene is to be shown later
     */
    public void setPendingShow(boolean isDriveMode) {
        if (MobileLifecycleManager.getInstance().getActivityCount() != 0) {
            // 如果有可见的activity，则不注册监听
            return;
        }
        // Passing false unregisters the navigation listener unless the scene is already active.
        pendingShow = isDriveMode;
        if (isDriveMode) {
            registerNaviListener();
        } else if (!drivingActive) {
            unregisterNaviListener();
        }
    }

    /**
     * Restore to show the floating capsule for drive mode scene
     */
    public void restoreDrivingScene() {
        // Acts once per pending request, because the flag is cleared after the broadcast.
        if (pendingShow) {
            drivingActive = true;
            sendDriveModeBroadcast(true);
            pendingShow = false;
            // Registered only once; exitDrivingScene unregisters it and resets the field.
            if (statusReceiver == null) {
                statusReceiver = new StatusBarReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_USER_PRESENT);
                CarApplication.getAppContext().registerReceiver(statusReceiver, intentFilter);
            }
        }
    }
}
