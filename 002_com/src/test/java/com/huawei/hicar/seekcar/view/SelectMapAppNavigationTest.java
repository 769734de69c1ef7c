package com.huawei.hicar.seekcar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.LinearLayout;

import com.huawei.hicar.R;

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

import java.time.Duration;

import unnamed.SeekCarConfig;

/**
 * Seeking the parked car with a map app: once the phone has its position, the chosen map app starts
 * the route to the place where the car was parked.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SelectMapAppNavigationTest {
    @Test
    public void chosenMapAppStartsTheRouteToTheCar() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PackageInfo map = new PackageInfo();
        map.packageName = "com.baidu.BaiduMap";
        map.applicationInfo = new ApplicationInfo();
        map.applicationInfo.packageName = map.packageName;
        map.applicationInfo.nonLocalizedLabel = "Maps";
        shadowOf(app.getPackageManager()).installPackage(map);
        Location car = new Location(LocationManager.GPS_PROVIDER);
        car.setLatitude(52.51);
        car.setLongitude(13.39);
        SeekCarConfig.getInstance().getTrackDataHolder().setCarLocation(car);

        try (ActivityController<SelectMapAppDialogActivity> controller =
                Robolectric.buildActivity(SelectMapAppDialogActivity.class).setup()) {
            LinearLayout apps = controller.get().getDialog().findViewById(R.id.dialog_content);
            apps.getChildAt(0).performClick();
            // The phone's GPS finds it a few steps away from the car.
            Intent started = null;
            for (int i = 0; i < 10 && started == null; i++) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(52.52);
                fix.setLongitude(13.40);
                fix.setAccuracy(5f);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(locationManager).simulateLocation(fix);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                for (Looper looper : ShadowLooper.getAllLoopers()) {
                    shadowOf(looper).idle();
                }
                started = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull(started);
            assertEquals("baidumap://map/navi?src=draleria&coord_type=gcj02&location=52.51,13.39",
                    started.getDataString());
        } finally {
            SeekCarConfig.getInstance().getTrackDataHolder().clear();
        }
    }
}
