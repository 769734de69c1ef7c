/*
 * Turns the driving scene on by launching the mobile app, tagging the launch with OTHER as both
 * the start user and the launcher user.
 */
package com.huawei.draleria.client.drivingswitch;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.mobile.MobileLifecycleManager;

class ForegroundDrivingSceneSwitch extends BaseDrivingSceneSwitch {
    @Override // com.huawei.draleria.client.drivingswitch.IDrivingSceneSwitch
    public void switchOn() {
        // Unlike the background switch, this does not check isAlreadyOn or overlay permission
        // before launching.
        MobileLifecycleManager.getInstance().launchMobileApp(CarApplication.getAppContext(), false, DrivingModeReportHelper.createUserBundle(DrivingModeReportHelper.StartUser.OTHER, DrivingModeReportHelper.LauncherUser.OTHER));
    }
}
