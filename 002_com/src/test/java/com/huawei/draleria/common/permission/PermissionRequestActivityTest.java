package com.huawei.draleria.common.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.ui.permission.PermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A permission the car screen needs is asked for on the phone: the request page asks the system for it and closes
 * once the user has answered.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestActivityTest {
    @Test
    public void asksForThePermissionAndClosesOnTheAnswer() {
        PermissionHelper.requestPermission(Manifest.permission.CALL_PHONE);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), intent.getComponent().getClassName());

        try (ActivityController<PermissionRequestActivity> controller =
                Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup()) {
            PermissionRequestActivity activity = controller.get();
            assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE},
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            assertFalse(activity.isFinishing());

            activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CALL_PHONE},
                    new int[] {PackageManager.PERMISSION_GRANTED});
            assertTrue(activity.isFinishing());
        }
    }
}
