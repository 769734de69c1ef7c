package com.huawei.draleria.externalapps.nav;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import app.util3.DraleRiaSettings;

import com.huawei.hicar.services.StandInCarSession;
import com.huawei.hicar.voicemodule.action.MemoDirectiveGroupTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Collections;

/**
 * A phone on a current ROM, with the map app and the home address in its profile store, connects to
 * a car on whose home screen the user placed the map card; the map has been opened in the card before.
 */
final class MapCardCar {
    static final String MAP_APP = "com.autonavi.minimap";

    final StandInCarSession car = new StandInCarSession();

    final Application app;

    MapCardCar() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_12.0.0");
        app = RuntimeEnvironment.getApplication();
        DraleRiaSettings.getInstance().putInt("SP_launcherMapCardPosition", 2);
        DraleRiaSettings.getInstance().putBoolean(MAP_APP + "IsOpened", true);
        installMapApp();
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        self.requestedPermissions = new String[] {"com.huawei.ziri.profile.profileData.permission.READ",
            "com.huawei.ziri.profile.profileData.permission.WRITE"};
        self.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED,
            PackageInfo.REQUESTED_PERMISSION_GRANTED};
        Robolectric.setupContentProvider(MemoDirectiveGroupTest.Profile.class, "com.huawei.ziri.profile")
                .row.put("homeAddress", "{\"mName\":\"Home\",\"mLatitude\":\"52.52\",\"mLongitude\":\"13.40\"}");
        car.connect();
        while (nextStarted() != null) {
            // What the connect started.
        }
    }

    /**
     * The next activity that the app started, after the car's loopers ran.
     *
     * @return the intent, or null
     */
    Intent nextStarted() {
        StandInCarSession.idleLoopers();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The map app, preinstalled, with its launcher and car-map activities, which opens its own links. */
    private void installMapApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = MAP_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MAP_APP;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        info.applicationInfo.nonLocalizedLabel = "Maps";
        Signature signature = new Signature(new byte[] {1, 2, 3, 4});
        info.signingInfo = new SigningInfo(3, Collections.singletonList(signature), Collections.emptyList(),
            Collections.singletonList(signature));
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(MAP_APP, MAP_APP + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        IntentFilter carMap = new IntentFilter("huawei.intent.action.draleria.MAP");
        carMap.addCategory("huawei.intent.category.draleria.MAP");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, carMap);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("amapuri");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, links);
    }
}
