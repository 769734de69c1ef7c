/*
 * Handles actions while only the phone app is driving. A car connect moves to CarWithPhoneMode
 * with onSwitchToCar, stopping the phone app moves to IdleMode with onPhoneDrivingSceneStop, and
 * other actions are logged and ignored.
 */
package mode;

import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;
import com.huawei.draleria.mobile.modemanage.inf.IMode;
import com.huawei.draleria.mobile.modemanage.inf.IModeSwitchContext;

import app.util3.DraleRiaLog;

/**
 * 手机模式
 */
class PhoneAloneMode implements IMode {
    private static final String TAG = "PhoneAloneMode ";

    @Override
    public void handleAction(IModeSwitchContext modeSwitchContext, UserAction userAction) {
        if (modeSwitchContext == null || userAction == null) {
            DraleRiaLog.warn(TAG, "ModeManage: mode switch context or action can not be null");
            return;
        }
        switch (userAction) {
            case CAR_CONNECT: // 车机在线，切换至共驾模式
                // The mode is switched before notifying, so listeners reading the current mode
                // name see CAR_WITH_PHONE.
                modeSwitchContext.switchToMode(new CarWithPhoneMode());
                ModeSwitchEventCenter.notifyListeners(IModeSwitchCallbacks::onSwitchToCar);
                break;
            case STOP_PHONE_APP: // 退出超级应用
                modeSwitchContext.switchToMode(new IdleMode());
                ModeSwitchEventCenter.notifyListeners(IModeSwitchCallbacks::onPhoneDrivingSceneStop);
                break;
            default:
                DraleRiaLog.warn(TAG, "ModeManage: not supported action");
                break;
        }
    }

    @Override
    public ModeName getModeName() {
        return ModeName.PHONE_ALONE;
    }
}
