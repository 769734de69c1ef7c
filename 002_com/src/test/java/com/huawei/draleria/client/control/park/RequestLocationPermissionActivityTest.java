package com.huawei.draleria.client.control.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import app.park.LocationHelper;

import com.huawei.draleria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A park photo without location access asks to turn location on; confirming opens the system
 * location settings and closes the dialog screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestLocationPermissionActivityTest {
    @Test
    public void asksForLocationAndOpensTheLocationSettingsOnConfirm() {
        LocationHelper.startLocationPermissionRequest();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try (ActivityController<RequestLocationPermissionActivity> controller =
                Robolectric.buildActivity(RequestLocationPermissionActivity.class, request).setup()) {
            RequestLocationPermissionActivity activity = controller.get();
            AlertDialog dialog = activity.getDialog();
            TextView message = dialog.findViewById(android.R.id.message);

            assertEquals(activity.getString(R.string.open_location), message.getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
            assertTrue(activity.isFinishing());
        }
    }
}
