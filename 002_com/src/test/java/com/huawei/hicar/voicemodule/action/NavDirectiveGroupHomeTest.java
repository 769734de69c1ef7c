package com.huawei.hicar.voicemodule.action;

import static com.huawei.hicar.voicemodule.action.VoiceDirectiveHarness.directive;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;

import com.huawei.hicar.voicemodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * "Navigate home": the recognized StartNavigation directive for home reaches the navigation group,
 * which starts the navigation in the map app it names to the home address that the phone's profile
 * store keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class NavDirectiveGroupHomeTest {
    @Test
    public void navigationHomeStartsToTheStoredHomeAddress() throws Exception {
        // A phone on a current ROM.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_12.0.0");
        VoiceDirectiveHarness voice = new VoiceDirectiveHarness();
        shadowOf(voice.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(voice.app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        voice.installApp("com.huawei.maps.app");
        PackageInfo self = shadowOf(voice.app.getPackageManager()).getInternalMutablePackageInfo("com.huawei.draleria");
        self.requestedPermissions = new String[] {"com.huawei.ziri.profile.profileData.permission.READ",
            "com.huawei.ziri.profile.profileData.permission.WRITE"};
        self.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED,
            PackageInfo.REQUESTED_PERMISSION_GRANTED};
        MemoDirectiveGroupTest.Profile profile =
                Robolectric.setupContentProvider(MemoDirectiveGroupTest.Profile.class, "com.huawei.ziri.profile");
        profile.row.put("homeAddress", "{\"mName\":\"Home\",\"mLatitude\":\"52.52\",\"mLongitude\":\"13.40\"}");

        voice.recognize(directive("Navigation", "StartNavigation",
                "{\"packageName\":\"com.huawei.maps.app\",\"isHome\":true}"), R.array.voice_navigation_intents);

        Intent started = voice.waitForStartedActivity("com.huawei.maps.app");
        assertEquals("petalmaps://navigation?saddr=&daddr=52.52,13.40&language=zh_CN&type=drive",
                started.getDataString());
    }
}
