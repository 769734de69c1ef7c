package com.huawei.draleria.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * A deep link whose action is chipbluetooth starts the driving scene; any other action only closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DrivingSceneActivityTest {
    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @Test
    public void chipBluetoothDeepLinkStartsTheDrivingScene() {
        Application app = RuntimeEnvironment.getApplication();
        Intent other = new Intent(app, DrivingSceneActivity.class).setData(Uri.parse("draleria://scene?action=other"));
        try (ActivityController<DrivingSceneActivity> controller =
                Robolectric.buildActivity(DrivingSceneActivity.class, other).setup()) {
            assertTrue(controller.get().isFinishing());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent chip = new Intent(app, DrivingSceneActivity.class)
                .setData(Uri.parse("draleria://scene?action=chipbluetooth"));
        try (ActivityController<DrivingSceneActivity> controller =
                Robolectric.buildActivity(DrivingSceneActivity.class, chip).setup()) {
            assertTrue(controller.get().isFinishing());
        }
        Intent manager = shadowOf(app).getNextStartedActivity();
        assertEquals(ManagerActivity.class.getName(), manager.getComponent().getClassName());
    }
}
