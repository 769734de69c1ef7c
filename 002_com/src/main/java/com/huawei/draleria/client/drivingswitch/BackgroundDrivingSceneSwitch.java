/*
 * Turns the driving scene on without launching the app, by switching the status-bar capsule on
 * when no driving mode is active and the app may draw overlays. Start reporting is gated by the
 * inherited permission flag and clears it on every call.
 */
package com.huawei.draleria.client.drivingswitch;

import android.provider.Settings;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.mobile.notification.DrivingSceneStatusBarManager;

import app.util3.DraleRiaLog;

class BackgroundDrivingSceneSwitch extends BaseDrivingSceneSwitch {
    @Override // com.huawei.draleria.client.drivingswitch.IDrivingSceneSwitch
    public void switchOn() {
        // Checks run in order: an already active driving mode stops here first, and only then is
        // overlay permission required before the capsule is shown.
        if (isAlreadyOn()) {
            DraleRiaLog.info("BackgroundDrivingSceneSwitch ", "draleria driving scene is already on");
        } else if (!Settings.canDrawOverlays(CarApplication.getAppContext())) {
            DraleRiaLog.warn("BackgroundDrivingSceneSwitch ", "draleria app cannot draw overlays");
        } else {
            DrivingSceneStatusBarManager.getInstance().setCapsuleState(true);
        }
    }

    @Override // com.huawei.draleria.client.drivingswitch.IDrivingSceneSwitch
    public void reportStartDrivingModeIfNeeded(DrivingModeReportHelper.StartUser startUser) {
        // Reports only when the flag was set before this call; nothing in this class sets it.
        if (this.mIsAllowAllDraleRiaPermission) {
            DrivingModeReportHelper.reportStartUser(startUser);
        }
        // Cleared on every call, whether or not it reported, so a second call reports nothing
        // until the flag is set again.
        this.mIsAllowAllDraleRiaPermission = false;
    }
}
