package com.huawei.draleria.externalapps.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.view.View;
import android.view.WindowManager;

import app.display6.CarDisplayUtils;

import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.draleria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * Driving above 30 km/h turns the default map to cruise unless a map is in use: once the user has opened the map
 * to navigate, the speed samples end the cruise detection and the map is left as it is.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {FreeFormWindows.class, PlatformAudioParameters.class},
        instrumentedPackages = "com.huawei.draleria.launcher.mapwindowcard")
public class CarCruiseTest {
    @Test
    public void fastDrivingLeavesTheMapOpenedToNavigate() throws RemoteException {
        MapCardCar phone = new MapCardCar();
        shadowOf(phone.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = phone.app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The map card's home button opens the map app on the car to navigate home, and the map comes to the top.
        View home = null;
        WindowManager carWindows = CarDisplayUtils.getCarDisplayContext().get().getSystemService(WindowManager.class);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(carWindows)).getViews()) {
            home = home == null ? window.findViewById(R.id.btn_go_home) : home;
        }
        home.performClick();
        assertEquals(MapCardCar.MAP_APP, phone.nextStarted().getPackage());
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.taskId = 7;
        task.displayId = Integer.parseInt(SystemProperties.get("hw.pc.casting.displayid"));
        task.realActivity = new ComponentName(MapCardCar.MAP_APP, MapCardCar.MAP_APP + ".MainActivity");
        task.baseActivity = task.realActivity;
        shadowOf(phone.app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
        assertTrue(HwPCManagerEx.notifyTaskEvent(18, task.taskId));
        phone.nextStarted();

        // The car drives at 54 km/h for ten seconds: nothing else is started on the car.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(52.52);
            fix.setLongitude(13.40);
            fix.setSpeed(15f);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
            assertNull(phone.nextStarted());
        }
        phone.car.disconnect();
    }
}
