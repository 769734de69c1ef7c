/*
 * Permission state of drive mode: init publishes a view status with the last flag set, and each
 * window change re-runs init to refresh it.
 */
package drivemode3;

import org.greenrobot.eventbus.EventBus;

import app.util3.DraleRiaLog;
import drivemode.DriveModeViewStatusBean;

public class PermissionDriveMode extends BaseDriveMode {
    @Override
    public void handleWindowChange() {
        init();
    }

    @Override
    public void init() {
        if (this.driveModeContext == null) {
            return;
        }
        DraleRiaLog.i("PermissionDriveMode ", "init");
        EventBus.getDefault().post(new DriveModeViewStatusBean(false, false, true, 0, true));
    }
}
