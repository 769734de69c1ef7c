package com.huawei.draleria.externalapps.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import app.display6.CarDisplayUtils;

import com.huawei.draleria.R;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.launcher.app.LauncherAppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The map card on the car's home screen offers the way home: its home button opens the map app on
 * the car with the route to the home address that the phone keeps.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {FreeFormWindows.class, PlatformAudioParameters.class},
        instrumentedPackages = "com.huawei.draleria.launcher.mapwindowcard")
public class NavCardHomeTest {
    @Test
    public void homeButtonOfTheMapCardStartsTheRouteHome() {
        MapCardCar phone = new MapCardCar();
        View home = null;
        WindowManager carWindows = CarDisplayUtils.getCarDisplayContext().get().getSystemService(WindowManager.class);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(carWindows)).getViews()) {
            home = home == null ? window.findViewById(R.id.btn_go_home) : home;
        }
        assertTrue(home.isShown());

        home.performClick();
        Intent started = phone.nextStarted();
        assertEquals(MapCardCar.MAP_APP, started.getPackage());
        assertTrue(started.getDataString(), started.getDataString()
                .startsWith("amapuri://hicarmap/navi?src=com.huawei.hicar&coord_type=gcj02&location=52.52,13.40"));
        phone.car.disconnect();
        // Once the car is gone, app changes no longer reach the map cards.
        assertFalse(LauncherAppState.getInstance().getModel().getCallbacks().contains(CarMapController.getInstance()));
    }
}
