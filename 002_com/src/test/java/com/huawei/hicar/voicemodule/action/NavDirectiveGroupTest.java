package com.huawei.hicar.voicemodule.action;

import static com.huawei.hicar.voicemodule.action.VoiceDirectiveHarness.directive;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.LocationManager;

import com.huawei.hicar.voicemodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "Navigate to the central station": the recognized StartNavigation directive reaches the
 * navigation group, which starts the navigation to that place in the map app it names.
 */
@RunWith(RobolectricTestRunner.class)
public class NavDirectiveGroupTest {
    @Test
    public void navigationToAPlaceStartsInTheMapApp() throws Exception {
        VoiceDirectiveHarness voice = new VoiceDirectiveHarness();
        shadowOf(voice.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(voice.app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        voice.installApp("com.huawei.maps.app");

        // The map apps take the place to drive to from the payload's depLocation.
        voice.recognize(directive("Navigation", "StartNavigation", "{\"packageName\":\"com.huawei.maps.app\","
                + "\"depLocation\":{\"name\":\"Central Station\",\"latitude\":\"52.52\",\"longitude\":\"13.37\"}}"),
                R.array.voice_navigation_intents);

        Intent started = voice.waitForStartedActivity("com.huawei.maps.app");
        assertEquals("petalmaps://navigation?saddr=&daddr=52.52,13.37&language=zh_CN&type=drive",
                started.getDataString());
    }
}
