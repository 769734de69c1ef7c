/*
 * Starting state of the mode machine, and the state every disconnect or exit path returns to. A
 * car connect moves to CarAloneMode with onCarConnected, starting the phone app moves to
 * PhoneAloneMode with onPhoneDrivingSceneStart, and other actions are logged and ignored.
 */
package mode;

import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;
import com.huawei.draleria.mobile.modemanage.inf.IMode;
import com.huawei.draleria.mobile.modemanage.inf.IModeSwitchContext;

import app.util3.DraleRiaLog;

/**
 * 空闲模式
 */
class IdleMode implements IMode {
    private static final String TAG = "IdleMode ";

    @Override
    public void handleAction(IModeSwitchContext modeSwitchContext, UserAction userAction) {
        if (modeSwitchContext == null || userAction == null) {
            DraleRiaLog.warn(TAG, "ModeManage: mode switch context or action can not be null");
            return;
        }
        switch (userAction) {
            case CAR_CONNECT: // 车机连接，切换至车机模式
                modeSwitchContext.switchToMode(new CarAloneMode());
                // Listeners are notified after the switch, so they see CAR_ALONE as the current
                // mode.
                ModeSwitchEventCenter.notifyListeners(IModeSwitchCallbacks::onCarConnected);
                break;
            case START_PHONE_APP: // 手机启动超级应用，进入手机驾驶场景
                modeSwitchContext.switchToMode(new PhoneAloneMode());
                ModeSwitchEventCenter.notifyListeners(IModeSwitchCallbacks::onPhoneDrivingSceneStart);
                break;
            default:
                DraleRiaLog.warn(TAG, "ModeManage: not supported action");
                break;
        }
    }

    @Override
    public ModeName getModeName() {
        return ModeName.IDLE;
    }
}
