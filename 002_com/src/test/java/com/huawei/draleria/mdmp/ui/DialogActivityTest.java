package com.huawei.draleria.mdmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.huawei.draleria.R;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.hicar.mdmp.ConnectionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * A new car that pairs by code: the connection's step opens the dialog screen, which asks for the code that the car
 * shows; cancelling it ends the connection.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DialogActivityTest {
    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @Test
    public void codeStepAsksForTheCarsCodeAndCancelDisconnects() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectionManager manager = ConnectionManager.getInstance();
        DeviceInfo car = new DeviceInfo();
        car.setDeviceId("code-car");
        car.setAddress("Code car");
        // A new car that pairs by code and names no model.
        car.setScreenHeight(2);
        assertTrue(manager.startConnect(car));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
        try (ActivityController<DialogActivity> controller =
                Robolectric.buildActivity(DialogActivity.class, intent).setup()) {
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            TextView header = dialog.findViewById(R.id.draleria_baikal_title_text);
            assertTrue(header.getText().toString().contains("Code car"));
            assertFalse(dialog.findViewById(R.id.draleria_baikal_right_button).isEnabled());
            dialog.findViewById(R.id.draleria_baikal_left_button).performClick();
            idleLoopers();
            assertTrue(controller.get().isFinishing());
            assertFalse(manager.isConnected());
        }
    }

    private static void idleLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
