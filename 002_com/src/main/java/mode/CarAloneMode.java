/*
 * Handles user actions while only the car is connected. Starting the phone app moves to
 * CarWithPhoneMode and fires onPhoneReentry, a car disconnect moves to IdleMode and fires
 * onCarDisconnected, and any other action is logged and ignored.
 */
package mode;

import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;
import com.huawei.draleria.mobile.modemanage.inf.IMode;
import com.huawei.draleria.mobile.modemanage.inf.IModeSwitchContext;

import app.util3.DraleRiaLog;

/**
 * 车机模式
 */
class CarAloneMode implements IMode {
    private static final String TAG = "CarAloneMode ";

    @Override
    public void handleAction(IModeSwitchContext modeSwitchContext, UserAction userAction) {
        // A null context or action is logged and ignored, and the current mode stays as it was.
        if (modeSwitchContext == null || userAction == null) {
            DraleRiaLog.warn(TAG, "ModeManage: mode switch context or action can not be null");
            return;
        }
        switch (userAction) {
            case START_PHONE_APP: // 手机拉起超级应用
                // The new mode is set before listeners are notified, so a listener that reads the
                // current mode name already sees CAR_WITH_PHONE.
                modeSwitchContext.switchToMode(new CarWithPhoneMode());
                ModeSwitchEventCenter.notifyListeners(IModeSwitchCallbacks::onPhoneReentry);
                break;
            case CAR_DISCONNECT:
                modeSwitchContext.switchToMode(new IdleMode());
                ModeSwitchEventCenter.notifyListeners(IModeSwitchCallbacks::onCarDisconnected);
                break;
            default:
                DraleRiaLog.warn(TAG, "ModeManage: not supported action");
                break;
        }
    }

    @Override
    public ModeName getModeName() {
        return ModeName.CAR_ALONE;
    }
}
