/*
 * Shared base for driving-scene switches that decides from the current mode whether the scene is
 * already on. It turns the scene off by sending STOP_PHONE_APP to the mode switch context and
 * leaves switching on to subclasses.
 */
package com.huawei.draleria.client.drivingswitch;

import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;

import mode.ModeSwitchContext;

import app.util3.DraleRiaLog;

public abstract class BaseDrivingSceneSwitch implements IDrivingSceneSwitch {
    private static final String TAG = "BaseDrivingSceneSwitch ";
    /**
     * Consumed and reset by the background switch's start reporting; this base class never sets it
     * to true.
     */
    protected boolean mIsAllowAllDraleRiaPermission = false;

    protected boolean isAlreadyOn() {
        ModeName currentMode = ModeSwitchContext.getInstance().getCurrentModeName();
        // Only PHONE_ALONE and CAR_WITH_PHONE count as on; any other mode, or null, counts as off.
        return currentMode == ModeName.PHONE_ALONE || currentMode == ModeName.CAR_WITH_PHONE;
    }

    @Override // com.huawei.draleria.client.drivingswitch.IDrivingSceneSwitch
    public void switchOff() {
        DraleRiaLog.info(TAG, "switchOff");
        ModeSwitchContext.getInstance().acceptAction(UserAction.STOP_PHONE_APP);
    }

    @Override // com.huawei.draleria.client.drivingswitch.IDrivingSceneSwitch
    public abstract void switchOn();
}
