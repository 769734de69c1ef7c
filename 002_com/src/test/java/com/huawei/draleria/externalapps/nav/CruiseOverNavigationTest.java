package com.huawei.draleria.externalapps.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.huawei.draleria.externalapps.nav.client.CarMapController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The map app navigates and the car has since started another map to navigate; the user turns the map app to
 * cruise with the electronic-eye switch of its navigation card: the map app opens its cruise and no longer counts
 * as the navigating app.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {FreeFormWindows.class, PlatformAudioParameters.class},
        instrumentedPackages = "com.huawei.draleria.launcher.mapwindowcard")
public class CruiseOverNavigationTest {
    @Test
    public void cruiseEndsTheNavigationThatAnotherMapTookOver() {
        MapCardCar phone = new MapCardCar();
        CarMapController maps = CarMapController.getInstance();
        // The map app reports that it navigates; then a navigation intent for another map is started on the car.
        maps.changeNavState(MapCardCar.MAP_APP, 1, false);
        phone.nextStarted();
        assertEquals(MapCardCar.MAP_APP, maps.getNavPackageName());
        maps.setDeviceNavPackageName("com.baidu.BaiduMap");

        // The card's electronic-eye switch, while cruise is off.
        maps.updateCruiseOption(MapCardCar.MAP_APP, false, false);
        Intent cruise = phone.nextStarted();
        assertEquals(MapCardCar.MAP_APP, cruise.getPackage());
        assertTrue(cruise.getDataString(), cruise.getDataString().contains("featureName=openTrafficEdog"));
        assertEquals("", maps.getNavPackageName());
        phone.car.disconnect();
    }
}
