/*
 * Exposes the active drive mode, current and previous drive states, and accepts drive actions
 * through handleAction.
 */
package com.huawei.draleria.mobile.split.drivestate;

import com.huawei.draleria.mobile.split.constant.DriveConstant;

public interface IDriveModeContext {
    IDriveMode getDriveMode();

    DriveConstant.DriveState getDriveState();

    DriveConstant.DriveState getLastDriveState();

    void handleAction(DriveConstant.DriveAction driveAction);
}
