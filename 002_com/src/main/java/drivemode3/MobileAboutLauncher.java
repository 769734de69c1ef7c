/*
 * Opens the about activity as a new task with an activityTask extra, unless car mode is active; in
 * that case the exclusive activity is started and nothing more happens.
 */
package drivemode3;

import android.content.Intent;

import app.util3.ComponentUtils2;

import com.huawei.draleria.mobile.PortraitAboutActivity;

/**
 * Jump to the disclaimer statement page.
 */
public class MobileAboutLauncher extends BackExitDriveMode {
    @Override
    public void launch() {
        boolean isConnected = checkConnectedToCar();
        if (isConnected) {
            return;
        }
        Intent intent = new Intent(context, PortraitAboutActivity.class);
        intent.putExtra("activityTask", "mobileApp");
        // The new-task flag is required because context is the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentUtils2.startActivitySafely(context, intent);
    }
}
