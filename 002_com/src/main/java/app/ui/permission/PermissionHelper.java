/*
 * Gates app features and device connection on permissions and privacy statements. Checks run in a
 * fixed order: privacy-notice state first, then the permissions still missing from a numbered
 * permission set, and for connection also overlay drawing, tethering privilege and device status.
 * Each unmet check launches a matching activity and reports that it did. A single pending Runnable
 * is stored under a lock by one caller and later posted to the main thread by another, for example
 * after the permission screen returns.
 */
package app.ui.permission;

import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.permission.PermissionRequestActivity;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mdmp.ui.DialogActivity;
import com.huawei.draleria.mobile.split.constant.DriveConstant;
import com.huawei.draleria.settings.notice.CarPrivacyUpdateDialogActivity;
import com.huawei.draleria.settings.notice.NoticeDialogBeforeConnectAcitivty;
import com.huawei.draleria.settings.notice.StatementManager;

import app.thread.TaskExecutor;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.ArrayList;

import mobile.app.MobileAppUtils;

import wifi.CarWifiAdapter;

/**
 * 权限管理帮助类
 *
 */
public class PermissionHelper {
    /**
     * The one deferred action shared by all callers; reads and writes go through LOCK, and a newer
     * setPendingAction call replaces any earlier action.
     */
    private static Runnable sPendingAction;

    private static final Object LOCK = new Object();

    /**
     * 检测权限
     *
     * @return 是否已经全部权限，true代表已经同意所有权限，否则会弹窗权限授予界面
     */
    public static boolean checkPermissions() {
        // While the privacy statement still has to be shown, no permission screen is opened and
        // false is returned.
        if (StatementManager.getInstance().shouldShowInCarDisplay()) {
            DraleRiaLog.d("DraleRiaPermissionUtil ", "privacy not agree");
            return false;
        }
        ConnectionManager.getInstance().initAuthentication();
        // An empty result means nothing is left to request; otherwise the permission screen is
        // started and the caller gets false.
        ArrayList<String> permissionList = PermissionRequestActivity.getUngrantedPermissions(1);
        if (permissionList.isEmpty()) {
            // 权限已全部授予
            DraleRiaLog.d("DraleRiaPermissionUtil ", "agree all permission");
            return true;
        }
        startPermissionActivity(permissionList);
        return false;
    }

    /**
     * 执行挂起的Runnable
     */
    public static void runPendingAction() {
        // Posts the action to the main handler even when permissions are still missing, but only
        // clears it once needsPermissionRequest is false, so a later call posts the same action
        // again.
        synchronized (LOCK) {
            if (sPendingAction != null) {
                TaskExecutor.getInstance().getMainHandler().post(sPendingAction);
            }
            if (!needsPermissionRequest()) {
                sPendingAction = null;
            }
        }
    }

    /**
     * 是否需要权限请求
     *
     * @return 需要权限请求
     */
    private static boolean needsPermissionRequest() {
        // True while the privacy statement is pending or set 3, the same set used for connection,
        // still has ungranted permissions.
        return StatementManager.getInstance().shouldShowInCarDisplay()
                || !PermissionRequestActivity.getUngrantedPermissions(3).isEmpty();
    }

    /**
     * 跳转权限授予页面
     *
     * @param dev 设备信息
     * @return 是否已拉起界面处理
     */
    public static boolean checkAndRequestConnectPermission(DeviceInfo dev) {
        // Returns true whenever a screen or dialog has been started to deal with a missing
        // condition; the checks stop at the first one that fails.
        if (StatementManager.getInstance().shouldShowInCarDisplay()) {
            MobileAppUtils.restoreDriveState(DriveConstant.DriveState.PERMISSION_STATE);
            Intent intent = new Intent(CarApplication.getAppContext(),
                    NoticeDialogBeforeConnectAcitivty.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
            return true;
        }
        // A changed statement version opens the privacy update dialog with the extra set to true.
        if (StatementManager.getInstance().isCarStatementVersionUpdated()) {
            MobileAppUtils.restoreDriveState(DriveConstant.DriveState.PERMISSION_STATE);
            Intent intent = new Intent(CarApplication.getAppContext(),
                    CarPrivacyUpdateDialogActivity.class);
            intent.putExtra("is_relate_tp_terms ",
                    true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
            return true;
        }

        ConnectionManager.getInstance().initAuthentication();
        ArrayList<String> permissionList = PermissionRequestActivity.getUngrantedPermissions(3);
        if (!permissionList.isEmpty()) {
            startPermissionActivityForConnection(permissionList, true);
            return true;
        }

        // Without overlay permission, the overlay dialog is shown and the connection manager is
        // told, before any tethering check runs.
        if (!Settings.canDrawOverlays(CarApplication.getAppContext())) {
            MobileAppUtils.showOverlayPermissionDialog(true);
            ConnectionManager.getInstance().onOverlayPermissionMissing();
            return true;
        }

        // Missing tethering privilege ends the check with false and no screen started.
        if (!CarWifiAdapter.getInstance().isTetherPrivileged()) {
            DraleRiaLog.w("DraleRiaPermissionUtil ", "not support sapcoexist or not close wifi ap permission");
            return false;
        }
        // A null device or status 3 returns false, which the log line treats as a USB connection;
        // otherwise a dialog is shown only when the Wi-Fi access point is busy.
        if (dev != null && dev.getStatus() != 3) {
            if (CarWifiAdapter.getInstance().isWifiApBusy()) {
                dev.setScreenWidth(14);
                // Started through the main handler, so the dialog launches on the main thread
                // whatever thread called this method.
                TaskExecutor.getInstance().getMainHandler().post(() -> startDeviceDialog(dev));
                return true;
            }
        } else {
            DraleRiaLog.w("DraleRiaPermissionUtil ", "is usb connect");
            return false;
        }
        return false;
    }

    /**
     * 启动设备对话框界面
     *
     * @param dev 设备信息
     */
    private static void startDeviceDialog(DeviceInfo dev) {
        Intent intent = new Intent(CarApplication.getAppContext(), DialogActivity.class);
        intent.putExtra("dev_info", dev);
        // CLEAR_TOP reuses an existing dialog activity in the task instead of stacking a second
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentExEx.addHwFlags(intent, 16);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }

    /**
     * 申请单个权限
     *
     * @param permission 权限
     */
    public static void requestPermission(String permission) {
        // Null or empty permission names are ignored; the single name is requested with
        // forwardConnection set to false.
        if (TextUtils.isEmpty(permission)) {
            return;
        }
        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.add(permission);
        startPermissionActivityForConnection(permissionList, false);
    }

    /**
     * 当前设备处于已连接状态时，申请尚未授予的权限
     */
    public static void requestPermissionsForConnectedDevice() {
        DeviceInfo dev = ConnectionManager.getInstance().getCurrentDevice();
        ArrayList<String> permissionList = PermissionRequestActivity.getUngrantedPermissions(2);
        // Requests set 2 only when a current device exists with status 1 and the set still has
        // missing permissions.
        if (dev != null && dev.getStatus() == 1
                && permissionList.size() != 0) {
            DraleRiaLog.d("DraleRiaPermissionUtil ", "request permission");
            startPermissionActivity(permissionList);
        }
    }

    /**
     * 设置后续Runnable
     *
     * @param action Runnable
     */
    public static void setPendingAction(Runnable action) {
        synchronized (LOCK) {
            sPendingAction = action;
        }
    }

    /**
     * 启动权限列表界面
     *
     * @param permissionList 目标权限列表
     */
    private static void startPermissionActivity(ArrayList<String> permissionList) {
        // Unlike the connection variant, sends no forwardConnection extra.
        Intent intent = new Intent();
        intent.setClass(CarApplication.getAppContext(), PermissionRequestActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putStringArrayListExtra("permissionList", permissionList);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }

    /**
     * 启动权限列表界面用于连接
     *
     * @param permissionList 目标权限列表
     * @param forwardConnect 是否为前向连接
     */
    private static void startPermissionActivityForConnection(ArrayList<String> permissionList,
                                                             boolean forwardConnect) {
        Intent intent = new Intent();
        intent.setClass(CarApplication.getAppContext(), PermissionRequestActivity.class);
        intent.putStringArrayListExtra("permissionList", permissionList);
        intent.putExtra("forwardConnection", forwardConnect);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }
}
