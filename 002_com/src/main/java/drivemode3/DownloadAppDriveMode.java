/*
 * Download-app state of the full-screen dock: init publishes the view status with the stored
 * session count, and back calls launchMoreDock.
 */
package drivemode3;

import org.greenrobot.eventbus.EventBus;

import app.util3.DraleRiaLog;
import drivemode.DriveModeViewStatusBean;

public class DownloadAppDriveMode extends FullScreenDockDriveMode {
    @Override
    public void init() {
        if (this.driveModeContext == null) {
            return;
        }
        DraleRiaLog.i("DownloadAppDriveMode ", "init");
        // The session count is the value callers set before INIT; map callers pass 1 and media
        // callers pass 2.
        EventBus.getDefault().post(new DriveModeViewStatusBean(false, false, true, this.driveModeContext.getSessionCount(), false));
    }

    @Override
    public void handleBackPressed() {
        launchMoreDock();
    }
}
