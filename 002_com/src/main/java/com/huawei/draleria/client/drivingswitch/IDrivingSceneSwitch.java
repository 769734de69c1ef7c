/*
 * Contract for turning the driving scene on and off; start reporting is optional and does nothing
 * unless overridden.
 */
package com.huawei.draleria.client.drivingswitch;

import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;

public interface IDrivingSceneSwitch {
    default void reportStartDrivingModeIfNeeded(DrivingModeReportHelper.StartUser startUser) {
    }

    void switchOff();

    void switchOn();
}
