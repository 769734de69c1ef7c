/*
 * Drive mode that opens the driving settings activity unless a car connection is found; back
 * handling comes from BackExitDriveMode.
 */
package drivemode3;

import android.content.Intent;

import com.huawei.draleria.mobile.settings.DrivingSettingActivity;

import app.util3.ComponentUtils2;

public class DrivingSettingDriveMode extends BackExitDriveMode {
    @Override
    public void launch() {
        if (checkConnectedToCar()) {
            return;
        }
        Intent intent = new Intent(this.context, DrivingSettingActivity.class);
        // This flag is required when starting an activity from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentUtils2.startActivitySafely(this.context, intent);
    }
}
