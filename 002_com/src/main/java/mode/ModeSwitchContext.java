/*
 * Holds the current mode of the driving state machine in one lazily created instance. acceptAction
 * hands each user action to the current mode, which calls back switchToMode and then notifies
 * listeners.
 */
package mode;

import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;
import com.huawei.draleria.mobile.modemanage.inf.IMode;
import com.huawei.draleria.mobile.modemanage.inf.IModeSwitchContext;

import app.util3.DraleRiaLog;

/**
 * 状态机切换上下文
 */
public final class ModeSwitchContext implements IModeSwitchContext {
    private static final String TAG = "ModeSwitchContext ";

    /**
     * Starts as IdleMode; only switchToMode replaces it, and it is never null.
     */
    private IMode currentMode;

    private ModeSwitchContext() {
        currentMode = new IdleMode();
    }

    @Override
    public synchronized void acceptAction(UserAction userAction) {
        if (userAction == null) {
            DraleRiaLog.warn(TAG, "ModeManage: not accept null action");
            return;
        }
        DraleRiaLog.info(TAG, "ModeManage: mode " + getCurrentModeName() + " accept action " + userAction.name());
        currentMode.handleAction(this, userAction);
    }

    @Override
    public void switchToMode(IMode newMode) {
        // A null mode is logged and the current mode is kept.
        if (newMode == null) {
            DraleRiaLog.error(TAG, "ModeManage: can not switch to a null mode");
            return;
        }
        DraleRiaLog.info(TAG, "ModeManage: switch to mode " + newMode.getModeName());
        currentMode = newMode;
    }

    public static ModeSwitchContext getInstance() {
        return SingletonHolder.get();
    }

    private static class SingletonHolder {
        /**
         * The holder class is loaded, and INSTANCE built, on the first getInstance call; class
         * initialisation makes that creation happen only once.
         */
        static ModeSwitchContext get() {
            return INSTANCE;
        }

        private static final ModeSwitchContext INSTANCE = new ModeSwitchContext();
    }

    @Override
    public ModeName getCurrentModeName() {
        return currentMode.getModeName();
    }
}
