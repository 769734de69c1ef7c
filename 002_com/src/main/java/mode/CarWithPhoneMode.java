/*
 * Handles actions while car and phone are both active. Stopping the phone app falls back to
 * CarAloneMode and fires onPhoneExit. A car disconnect picks PhoneAloneMode with
 * onSwitchBackToPhone or IdleMode with onBothExit, depending on whether the phone app is in the
 * foreground and the live notification is not refreshing.
 */
package mode;

import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.mobile.MobileLifecycleManager;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;
import com.huawei.draleria.mobile.modemanage.inf.IMode;
import com.huawei.draleria.mobile.modemanage.inf.IModeSwitchContext;

import app.connect.ConnectNotificationManager;
import app.notify.LiveNotificationHelper;
import app.util3.DraleRiaLog;

/**
 * 车机与手机共驾模式
 */
class CarWithPhoneMode implements IMode {
    private static final String TAG = "CarWithPhoneMode ";

    /**
     * 实况通知是否正在刷新
     *
     * @return {boolean}
     */
    private boolean isLiveNotificationRefreshing() {
        // True only when live notifications are enabled and the connect notification is
        // refreshing; in that case a car disconnect goes to idle even while the app is in the
        // foreground.
        return LiveNotificationHelper.isEnabled() && (ConnectNotificationManager.getInstance().isRefreshing());
    }

    @Override
    public void handleAction(IModeSwitchContext modeSwitchContext, UserAction userAction) {
        if (modeSwitchContext == null || userAction == null) {
            DraleRiaLog.warn(TAG, "ModeManage: mode switch context or action can not be null");
            return;
        }
        switch (userAction) {
            case STOP_PHONE_APP: // 退出手机超级应用，切换至车机模式
                // The mode is switched before notifying, so listeners reading the mode name see
                // CAR_ALONE.
                modeSwitchContext.switchToMode(new CarAloneMode());
                ModeSwitchEventCenter.notifyListeners(IModeSwitchCallbacks::onPhoneExit);
                break;
            case CAR_DISCONNECT:
                // Example: app in the foreground with no refresh leads to phone mode; app in the
                // background, or in the foreground while refreshing, leads to idle.
                if (MobileLifecycleManager.getInstance().isMobileAppInForeground()
                        && !isLiveNotificationRefreshing()) {
                    // 断开连接时，若手机超级应用处于前台，则切换至手机模式
                    DraleRiaLog.info(TAG, "ModeManage: draleria super app is in foreground");
                    modeSwitchContext.switchToMode(new PhoneAloneMode());
                    ModeSwitchEventCenter.notifyListeners(IModeSwitchCallbacks::onSwitchBackToPhone);
                } else {
                    // 否则切换至空闲模式
                    modeSwitchContext.switchToMode(new IdleMode());
                    ModeSwitchEventCenter.notifyListeners(IModeSwitchCallbacks::onBothExit);
                }
                break;
            default:
                DraleRiaLog.warn(TAG, "ModeManage: not supported action");
                break;
        }
    }

    @Override
    public ModeName getModeName() {
        return ModeName.CAR_WITH_PHONE;
    }
}
