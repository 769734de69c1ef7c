package com.huawei.draleria.common.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.ui.permission.PermissionHelper;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.settings.notice.StatementManager;
import com.huawei.hicar.mdmp.ConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A car asks to connect while a permission it needs is missing: the request page asks for it, and when the user
 * cancels the request the page closes without connecting the car or asking again.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestForConnectionTest {
    @Test
    public void aCancelledRequestNeitherConnectsTheCarNorAsksAgain() {
        // The context that the connect path starts its pages on.
        Application app = (Application) CarApplication.getAppContext();
        StatementManager.getInstance().setVoiceAgreed(true);
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId("waiting-car");
        device.setStatus(1);
        ConnectionManager.getInstance().checkConnectConditionAndExec(device);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), intent.getComponent().getClassName());

        try (ActivityController<PermissionRequestActivity> controller =
                Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup()) {
            PermissionRequestActivity activity = controller.get();
            // The system's own permission dialog.
            shadowOf(app).getNextStartedActivity();
            // The user cancels: the system answers with no results.
            activity.onRequestPermissionsResult(1, new String[0], new int[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            assertNull(shadowOf(app).getNextStartedActivity());
            assertNull(ConnectionManager.getInstance().getCurrentDevice());
        } finally {
            PermissionHelper.setPendingAction(null);
        }
    }
}
