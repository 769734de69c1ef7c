package com.huawei.draleria.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.huawei.draleria.R;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;
import com.huawei.draleria.mobile.split.constant.DriveConstant;

import drivemode2.DriveModeContext;
import mode.ModeSwitchContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/**
 * While a car is connected, the phone's drive mode gives way to the exclusive screen, which offers the destination
 * search and the car's live view; when the car disconnects it closes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ExclusiveActivityTest {
    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @Test
    public void connectedCarShowsTheExclusiveScreenUntilItDisconnects() {
        Application app = RuntimeEnvironment.getApplication();
        // The connection's car-side start switches the phone to the car mode.
        ModeSwitchContext.getInstance().acceptAction(UserAction.CAR_CONNECT);
        DriveModeContext.getInstance().setCurrentState(DriveConstant.DriveState.SETTING_STATE);
        DriveModeContext.getInstance().handleAction(DriveConstant.DriveAction.LAUNCH);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ExclusiveActivity.class.getName(), intent.getComponent().getClassName());
        try (ActivityController<ExclusiveActivity> controller =
                Robolectric.buildActivity(ExclusiveActivity.class, intent).setup()) {
            ExclusiveActivity activity = controller.get();
            assertFalse(activity.isFinishing());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_layout).getVisibility());
            // The live view needs the car's screen cast.
            activity.findViewById(R.id.live_view_layout).performClick();
            assertEquals(app.getString(R.string.you_can_not_exclusive_live_view_tips), ShadowToast.getTextOfLatestToast());
            // The mode's listeners hear of it on the mode-switch thread.
            ModeSwitchContext.getInstance().acceptAction(UserAction.CAR_DISCONNECT);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if ("ModeSwitchNotifyThread".equals(looper.getThread().getName())) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }
}
