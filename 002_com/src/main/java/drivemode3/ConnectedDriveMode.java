/*
 * Base for connected drive modes: on a car connection it launches the exclusive view, sets the
 * card split state if a context exists, and sends the CONNECT_TO_CAR exit broadcast.
 */
package drivemode3;

import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.mobile.split.constant.DriveConstant;

public class ConnectedDriveMode extends BaseDriveMode {
    @Override
    public void connectedToCar() {
        launchExclusive();
        if (this.driveModeContext != null) {
            this.driveModeContext.setCurrentState(DriveConstant.DriveState.CARD_SPLIT_STATE);
        }
        sendExitBroadcast(DrivingModeReportHelper.ExitUser.CONNECT_TO_CAR);
    }
}
