package com.huawei.draleria.externalapps.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.LocationManager;

import com.huawei.dmsdpsdk2.hicar.StandInCar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.nio.charset.StandardCharsets;

/**
 * The car's own voice assistant hands navigation to the phone on the fusion voice channel: "navigate
 * home with Maps" opens the map app on the car with the route to the home address that the phone
 * keeps, and a place with its coordinates opens it with the route there, through the stops on the way.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {FreeFormWindows.class, PlatformAudioParameters.class},
        instrumentedPackages = "com.huawei.draleria.launcher.mapwindowcard")
public class FusionNavigationTest {
    @Test
    public void carVoiceAssistantNavigatesHomeAndToAPlace() {
        MapCardCar phone = new MapCardCar();
        shadowOf(phone.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(phone.app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The car asks for the phone's apps and takes up the fusion voice ability that the phone offers.
        assertTrue(StandInCar.send(528, bytes("{\"RequestData\":\"AppList\",\"RequestCaller\":\"car\"}")));
        phone.nextStarted();
        assertTrue(StandInCar.send(534, bytes("{\"FusionVoiceAbilityResp\":{\"version\":\"1.0\"}}")));
        phone.nextStarted();

        assertTrue(StandInCar.send(534, navigate("{\"appName\":\"Maps\",\"isHome\":true}")));
        Intent started = phone.nextStarted();
        assertEquals(MapCardCar.MAP_APP, started.getPackage());
        assertTrue(started.getDataString(), started.getDataString()
                .startsWith("amapuri://hicarmap/navi?src=com.huawei.hicar&coord_type=gcj02&location=52.52,13.40"));

        assertTrue(StandInCar.send(534, navigate("{\"appName\":\"Maps\",\"addressName\":\"Central Station\","
                + "\"latitude\":\"52.53\",\"longitude\":\"13.37\"}")));
        started = phone.nextStarted();
        assertEquals(MapCardCar.MAP_APP, started.getPackage());
        assertTrue(started.getDataString(), started.getDataString()
                .startsWith("amapuri://hicarmap/navi?src=com.huawei.hicar&coord_type=gcj02&location=52.53,13.37"));

        // A stop on the way whose name holds a reserved character stays whole in the route the map app is given.
        assertTrue(StandInCar.send(534, navigate("{\"appName\":\"Maps\",\"addressName\":\"Central Station\","
                + "\"latitude\":\"52.53\",\"longitude\":\"13.37\",\"midPlace\":[{\"addressName\":\"Bread & Butter\","
                + "\"latitude\":\"52.51\",\"longitude\":\"13.39\"}]}")));
        String viaPoints = phone.nextStarted().getData().getQueryParameter("viaPoints");
        assertTrue(viaPoints, viaPoints.contains("\"name\":\"Bread & Butter\""));
        phone.car.disconnect();
    }

    private static byte[] navigate(String payload) {
        return bytes("{\"FusionVoiceDirective\":{\"sessionId\":\"s-1\",\"speakText\":\"navigate\",\"request\":["
                + "{\"header\":{\"domain\":\"Navigation\",\"intent\":\"StartNavigation\"},\"payload\":" + payload + "}]}}");
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
