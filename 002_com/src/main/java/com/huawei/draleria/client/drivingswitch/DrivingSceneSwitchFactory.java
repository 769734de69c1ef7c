/*
 * Maps the entry point that asked for the driving scene to the switch to use. Each call returns a
 * new instance, and a null or unhandled requester yields an empty Optional instead of an
 * exception.
 */
package com.huawei.draleria.client.drivingswitch;

import androidx.annotation.NonNull;

import app.util3.DraleRiaLog;

import java.util.Optional;

public final class DrivingSceneSwitchFactory {
    @NonNull
    public static Optional<IDrivingSceneSwitch> createSwitch(SwitchUser switchUser) {
        if (switchUser == null) {
            DraleRiaLog.warn("DrivingSceneSwitchFactory ", "cannot getSwitch with null switch type");
            return Optional.empty();
        }
        // CONTROLL_CENTER and CAR_BLUETOOTH share the foreground switch and MAP gets the
        // background one; any new SwitchUser constant falls to default and yields empty until a
        // case is added.
        switch (switchUser) {
            case CONTROLL_CENTER:
            case CAR_BLUETOOTH:
                return Optional.of(new ForegroundDrivingSceneSwitch());
            case MAP:
                return Optional.of(new BackgroundDrivingSceneSwitch());
            default:
                DraleRiaLog.warn("DrivingSceneSwitchFactory ", "not supported switch type");
                return Optional.empty();
        }
    }
}
