/*
 * Ends the session (exitDraleRia) when the Bluetooth device that launched it goes away.
 * launchByBluetooth records the device's address and alias and subscribes to
 * BluetoothConnectionStateMgr. Disconnect events then pass through onBluetoothDisconnect,
 * isDisconnectEvent and processBluetoothDisable, which checks the remind setting and the device's
 * cached white-list entry. exitDraleRiaOrTip then unsubscribes and either exits at once or, with a
 * known name and the app in the foreground, opens RemindAutoCloseActivity to show a close tip.
 * launchActivity relaunches the app for a device in IDLE mode, or posts an event that shows the
 * tip.
 */
package com.huawei.draleria.mobile.bluetooth;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.mobile.bluetooth.bean.RemindInfoEntity;
import com.huawei.draleria.mobile.bluetooth.ui.RemindAutoCloseActivity;
import com.huawei.draleria.mobile.MobileLifecycleManager;

import app.mobile.SettingsHelper;
import app.bluetooth.BluetoothAwarenessMgr;
import app.remind.BluetoothInfoHelper;
import app.remind.BluetoothRemindCache;
import app.shortcut.ShortcutUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import mode.ModeSwitchContext;

import org.greenrobot.eventbus.EventBus;
import com.huawei.hicar.common.CommonUtil;

/**
 * 蓝牙断开时退出互联的管理类
 *
 */
public class BluetoothDialogMgr implements BluetoothConnectionStateMgr.Callback {
    /**
     * connectedDeviceName and launchDeviceAddress are set by launchByBluetooth and cleared by
     * exitDraleRia and clearCachedInfo.
     */
    private String connectedDeviceName;
    /**
     * This address is the only one whose type-0 disconnect counts; for example, with "X" recorded,
     * a drop of device "Y" is ignored.
     */
    private String launchDeviceAddress;
    /**
     * The static resetInstanceState reads this field directly and does nothing if getInstance has
     * never run.
     */
    private static BluetoothDialogMgr instance;

    private BluetoothDialogMgr() {
    }

    public static synchronized BluetoothDialogMgr getInstance() {
        if (instance == null) {
            instance = new BluetoothDialogMgr();
        }
        return instance;
    }

    /**
     * Type 1 (switch off) matches regardless of address. Type 0 matches only a non-empty address
     * equal to the recorded one. Any other type is rejected.
     */
    private boolean isDisconnectEvent(String address, int disconnectType) {
        // 拉起时记录的蓝牙设备断开
        if (disconnectType == 0
            && !TextUtils.isEmpty(address)
            && TextUtils.equals(address, launchDeviceAddress)) {
            return true;
        }
        // 蓝牙开关关闭
        if (disconnectType == 1) {
            return true;
        }
        return false;
    }

    /**
     * The entity comes from BluetoothRemindCache for the address that disconnected; a device not
     * in the cache never reaches here.
     */
    private void exitIfInWhiteList(String name, RemindInfoEntity entity) {
        if (entity.isInWhiteList()) {
            exitDraleRiaOrTip(name);
        } else {
            DraleRiaLog.debug("BluetoothDialogMgr ", "device is not in auto start list, do not need to exit");
        }
    }

    /**
     * name is the cached connectedDeviceName. After exitDraleRia, or when no alias was found, it is
     * null and every disconnect is ignored here.
     */
    private void processBluetoothDisable(String address, String name) {
        if (TextUtils.isEmpty(name)) {
            DraleRiaLog.warn("BluetoothDialogMgr ", "connected device is invalid");
            return;
        }
        DraleRiaLog.debug("BluetoothDialogMgr ", "processBluetoothDisable, device name: " + CommonUtil.maskNumber(name));

        // 提醒开关关闭时不退出
        boolean isRemindOpen = SettingsHelper.getBoolean(BluetoothInfoHelper.getRemindTitle(), false);
        // Returning here, and on the empty-name check above, leaves the listener registered, so
        // later disconnects are still evaluated.
        if (!isRemindOpen) {
            DraleRiaLog.debug("BluetoothDialogMgr ", "bluetooth switch is closed, do not need to exit");
            return;
        }
        // 没有蓝牙地址时直接退出
        if (TextUtils.isEmpty(address)) {
            // An empty address comes from the switch-off path, which has no device to look up, so
            // the white-list check is skipped.
            exitDraleRiaOrTip(name);
            return;
        }
        // 仅当断开的设备在便捷启动名单中时退出
        BluetoothRemindCache.getInstance().queryEntity(address).ifPresent(entity -> exitIfInWhiteList(name, entity));
    }

    private void setConnectedDeviceName(String name) {
        connectedDeviceName = name;
    }

    /**
     * Clears the cached address and name but keeps the listener. A later type-1 event then finds
     * no name and stops, and a type-0 event fails the address match.
     */
    public static void resetInstanceState() {
        if (instance == null) {
            return;
        }
        instance.clearCachedInfo();
    }

    private void clearCachedInfo() {
        connectedDeviceName = null;
        launchDeviceAddress = null;
    }

    /**
     * 退出互联并弹框提醒
     *
     * @param tipName 提醒名称
     */
    private void exitDraleRiaOrTip(String tipName) {
        // 移除蓝牙状态监听
        BluetoothConnectionStateMgr.getInstance().removeCallback(this);
        // Unsubscribing first stops further broadcasts from re-entering while the tip is shown; if
        // this was the last listener, the receiver is unregistered too.
        DraleRiaLog.debug("BluetoothDialogMgr ", "toExitDraleRiaOrTip");
        // 如果没有获取到蓝牙名称或者车机app在后台，则直接退出互联
        if (TextUtils.isEmpty(tipName) || !MobileLifecycleManager.getInstance().isMobileAppInForeground()) {
            DraleRiaLog.debug("BluetoothDialogMgr ", "show close tip, app background");
            exitDraleRia();
            return;
        }
        // 否则弹出关闭提示界面
        DraleRiaLog.debug("BluetoothDialogMgr ", "show close tip, app foreground");
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an activity.
        Intent intent = new Intent(CarApplication.getAppContext(), RemindAutoCloseActivity.class);
        intent.putExtra("is_show_close_tip", true);
        intent.putExtra("bluetooth_name", tipName);
        IntentExEx.addHwFlags(intent, 16);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }

    /**
     * 记录通过蓝牙拉起的信息并注册监听
     *
     * @param address 当前连接的蓝牙MAC地址
     */
    public void launchByBluetooth(String address) {
        // If no alias is found, connectedDeviceName keeps its previous value.
        DraleRiaLog.debug("BluetoothDialogMgr ", "launch by bluetooth, save this msg and register callback");
        if (TextUtils.isEmpty(address)) {
            return;
        }
        launchDeviceAddress = address;
        // 缓存设备名称
        BluetoothInfoHelper.getAliasByAddress(address)
            .ifPresent(name -> setConnectedDeviceName(name));
        // 添加快捷方式
        ShortcutUtils.addShortcut(CarApplication.getAppContext(), true);
        // 标记场景感知已上报
        BluetoothAwarenessMgr.getInstance().setReported(true);
        // 注册蓝牙开关监听器
        BluetoothConnectionStateMgr.getInstance().addCallback(this);
    }

    /**
     * 退出互联
     */
    public void exitDraleRia() {
        // Does not unsubscribe itself. When reached through exitDraleRiaOrTip the callback is
        // already removed; a direct call leaves it registered, but the cleared fields make later
        // events stop early.
        DraleRiaLog.debug("BluetoothDialogMgr ", "exitDraleRia");
        // 关闭车机app
        MobileLifecycleManager.getInstance().finishAllActivities();
        // 发送广播到驾驶模式，退出驾驶模式
        Intent intent = new Intent("com.huawei.draleria.activity.finish")
            .putExtra("exit_drive_mode_type", DrivingModeReportHelper.ExitUser.BLUETOOTH_DISCONNECT);
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
        connectedDeviceName = null;
        launchDeviceAddress = null;
    }

    /**
     * 拉起界面
     *
     * @param address 当前连接的蓝牙MAC地址
     */
    public void launchActivity(String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        ModeName mode = ModeSwitchContext.getInstance().getCurrentModeName();
        boolean isMobileAppForeground = MobileLifecycleManager.getInstance().isMobileAppInForeground();
        DraleRiaLog.debug("BluetoothDialogMgr ",
            "launchActivity currentMode:" + mode + " isMobileAppForeground:" + isMobileAppForeground);
        // Only the combination of IDLE mode and a background app relaunches the app and re-records
        // the device, which also re-subscribes. For example, a non-IDLE mode with the app in the
        // background does nothing beyond the awareness check.
        if (mode == ModeName.IDLE && !isMobileAppForeground) {
            DraleRiaLog.debug("BluetoothDialogMgr ", "show close tip, app background");
            MobileLifecycleManager.getInstance().launchMobileApp(CarApplication.getAppContext(), false,
                DrivingModeReportHelper.createUserBundle(DrivingModeReportHelper.StartUser.CAR_BLUETOOTH,
                    DrivingModeReportHelper.LauncherUser.CAR_BLUETOOTH));
            // 重新记录跟蓝牙相关的信息
            launchByBluetooth(address);
            return;
        }
        if (!BluetoothAwarenessMgr.getInstance().isEnabled()) {
            return;
        }
        // app在前台时发送显示关闭提示的事件
        if (isMobileAppForeground) {
            EventBus.getDefault().post("is_show_close_tip");
        }
    }

    /**
     * The cached name is passed in rather than looked up from the address, so a null name after
     * exit blocks any further exit.
     */
    @Override
    public void onBluetoothDisconnect(String address, int disconnectType) {
        if (isDisconnectEvent(address, disconnectType)) {
            processBluetoothDisable(address, connectedDeviceName);
        }
    }
}
