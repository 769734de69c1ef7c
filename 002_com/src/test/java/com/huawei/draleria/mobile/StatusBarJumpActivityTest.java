package com.huawei.draleria.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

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
 * The status bar's driving capsule opens the app through the manager screen, which sends a new user to the statements first.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StatusBarJumpActivityTest {
    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        // A phone of the market that the app serves (156); elsewhere the manager screen refuses to start.
        ShadowSystemProperties.override("ro.config.hw_optb", "156");
    }

    @Test
    public void statusBarCapsuleOpensTheAppThroughTheManager() {
        Application app = RuntimeEnvironment.getApplication();
        // The status bar's capsule starts the activity that StatusBarDriveHelper names in its broadcast.
        Intent capsule = new Intent().setClassName("com.huawei.draleria", StatusBarJumpActivity.class.getName());
        try (ActivityController<StatusBarJumpActivity> controller =
                Robolectric.buildActivity(StatusBarJumpActivity.class, capsule).setup()) {
            assertTrue(controller.get().isFinishing());
        }
        Intent manager = shadowOf(app).getNextStartedActivity();
        assertEquals(ManagerActivity.class.getName(), manager.getComponent().getClassName());
        assertNotNull(manager.getBundleExtra("drive_mode_extra_key"));
        try (ActivityController<ManagerActivity> controller =
                Robolectric.buildActivity(ManagerActivity.class, manager).setup()) {
            // A new user first agrees to the statements on the permission screen.
            Intent target = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(PrePermissionActivity.class.getName(), target.getComponent().getClassName());
            assertTrue(controller.get().isFinishing());
        }
    }
}
