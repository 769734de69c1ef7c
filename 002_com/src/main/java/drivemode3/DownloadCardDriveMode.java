/*
 * Download-card state used when no navigation app is installed. init publishes the view status
 * with session count 1, home calls launchMoreDock, and back leaves drive mode.
 */
package drivemode3;

import android.view.View;

import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;

import app.mobile.MobileCommonManager;
import app.util3.DraleRiaLog;
import drivemode.DriveModeViewStatusBean;

import org.greenrobot.eventbus.EventBus;

public class DownloadCardDriveMode extends FullScreenDockDriveMode {
    @Override
    public void handleBackPressed() {
        MobileCommonManager.launchUniHomeLauncher(this.context);
        // The exit broadcast records BACK_PRESSED after the home launcher has been started.
        sendExitBroadcast(DrivingModeReportHelper.ExitUser.BACK_PRESSED);
    }

    @Override
    public void init() {
        if (this.driveModeContext == null) {
            return;
        }
        DraleRiaLog.i("DownloadCardDriveMode ", "init");
        EventBus.getDefault().post(new DriveModeViewStatusBean(true, false, false, 1, false));
    }

    @Override
    public void handleHomeClick(View view) {
        launchMoreDock();
    }
}
