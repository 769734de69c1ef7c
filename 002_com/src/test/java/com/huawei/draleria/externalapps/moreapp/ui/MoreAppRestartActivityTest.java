package com.huawei.draleria.externalapps.moreapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ImageView;

import app.display6.CarDisplayUtils;
import app.dpi.MoreAppManager;

import com.huawei.draleria.R;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.services.StandInCarSession;

import org.junit.After;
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

import java.time.Duration;

/**
 * The float menu's DPI change over an app of the car launcher opens the restart screen, which shows the app's icon
 * and, a second later, starts the app again on the car's screen, marked as a restart.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MoreAppRestartActivityTest {
    private final StandInCarSession car = new StandInCarSession();

    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @After
    public void disconnectTheCar() {
        car.disconnect();
    }

    @Test
    public void restartScreenStartsTheAppAgain() throws InterruptedException {
        // An app with a car screen is on the phone, so the car launcher lists it.
        Application app = RuntimeEnvironment.getApplication();
        ComponentName carApp = new ComponentName("com.example.carapp", "com.example.carapp.CarActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(carApp);
        IntentFilter carScreen = new IntentFilter("huawei.intent.action.DRALERIA");
        carScreen.addCategory("huawei.intent.category.DRALERIA");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(carApp, carScreen);
        car.connect();
        for (int i = 0; i < 100 && !CarDefaultAppManager.getInstance().getAppByPackageName("com.example.carapp")
                .isPresent(); i++) {
            Thread.sleep(20);
            StandInCarSession.idleLoopers();
        }

        shadowOf(app).clearNextStartedActivities();

        // FloatMenuController.onUpdateDpi's intent for the app on the car's screen.
        Intent intent = new Intent(CarDisplayUtils.getCarDisplayContext().get(), MoreAppRestartActivity.class);
        intent.putExtra("appPackageName", "com.example.carapp");
        intent.putExtra("taskId", 7);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try (ActivityController<MoreAppRestartActivity> controller =
                Robolectric.buildActivity(MoreAppRestartActivity.class, intent).setup()) {
            MoreAppRestartActivity restart = controller.get();
            assertFalse(restart.isFinishing());
            assertNotNull(((ImageView) restart.findViewById(R.id.restart_icon)).getDrawable());
            assertNull(shadowOf(restart).getNextStartedActivity());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent relaunch = shadowOf(restart).getNextStartedActivity();
            assertEquals(carApp, relaunch.getComponent());
            assertTrue(relaunch.getBooleanExtra("isRestartApp", false));
        }
    }

    @Test
    public void restartScreenForAnUnknownAppClosesAndLeavesNoRestartPending() {
        car.connect();
        Intent intent = new Intent(CarDisplayUtils.getCarDisplayContext().get(), MoreAppRestartActivity.class);
        intent.putExtra("appPackageName", "com.example.unknown");
        try (ActivityController<MoreAppRestartActivity> controller =
                Robolectric.buildActivity(MoreAppRestartActivity.class, intent).setup()) {
            assertTrue(controller.get().isFinishing());
            assertFalse(MoreAppManager.getInstance().isDuringRestart());
        }
    }
}
