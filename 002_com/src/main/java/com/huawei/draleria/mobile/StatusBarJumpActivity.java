/*
 * Runs when the user taps the status bar capsule and has no UI of its own. It builds a report
 * bundle that marks both the start and the launcher user as CAPSULE and launches the mobile app
 * with it. If the screen is off or still locked, it also stops the capsule. It finishes on the
 * same pass through onCreate.
 */
package com.huawei.draleria.mobile;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.mobile.MobileCommonManager;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.app.SafeBaseActivity;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.mobile.notification.DrivingSceneStatusBarManager;

/**
 * 通知栏引起的主动拉起或唤醒
 *
 */

public class StatusBarJumpActivity extends SafeBaseActivity {

    private static final String TAG = "StatusBarJumpActivity ";

    @Override
    protected void onCreate(@Nullable Bundle icicle) {
        super.onCreate(icicle);
        DraleRiaLog.info(TAG, "from status bar");
        Bundle bundle = DrivingModeReportHelper.createUserBundle(
                DrivingModeReportHelper.StartUser.CAPSULE, DrivingModeReportHelper.LauncherUser.CAPSULE);
        MobileLifecycleManager.getInstance().launchMobileAppWithOptions(CarApplication.getAppContext(),
                true, true, bundle);
        // The launch has already been requested; this only removes the capsule while the user
        // cannot see the app.
        if (!MobileCommonManager.isScreenOn() || !MobileCommonManager.isKeyguardUnlocked()) {
            DraleRiaLog.info(TAG, "screen lock");
            DrivingSceneStatusBarManager.getInstance().stopCapsule();
        }

        // Finishing here keeps this trampoline off the back stack.
        finish();
    }
}
