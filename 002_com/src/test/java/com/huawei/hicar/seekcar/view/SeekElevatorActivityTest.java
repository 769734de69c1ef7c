package com.huawei.hicar.seekcar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.huawei.hicar.R;
import com.huawei.hicar.seekcar.trackdata.TrackDataHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

import unnamed.FloorInfo;
import unnamed.SeekCarConfig;

/**
 * The elevator guide, opened as the seek-car method choice opens it, follows the indoor location: a
 * fix on another floor shows that floor beside the parking floor, and the distance to the place where
 * the recording last saw the user shows while the user approaches it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SeekElevatorActivityTest {
    @Test
    public void floorChangeAndDistanceShowOnTheGuide() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        TrackDataHolder holder = SeekCarConfig.getInstance().getTrackDataHolder();
        holder.setParkFloor(new FloorInfo(-2, null));
        holder.setLastUserLatLng(new LatLng(31.0, 121.0));

        Intent guide = new Intent(app, SeekElevatorActivity.class).addFlags(335544320);
        try (ActivityController<SeekElevatorActivity> controller =
                Robolectric.buildActivity(SeekElevatorActivity.class, guide).setup()) {
            SeekElevatorActivity activity = controller.get();
            assertEquals(View.GONE, activity.findViewById(R.id.floor_layout).getVisibility());

            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(31.0001);
            fix.setLongitude(121.0);
            fix.setAccuracy(5f);
            Bundle extras = new Bundle();
            extras.putBoolean("isHdNlpLocation", true);
            extras.putInt("floor", -1);
            extras.putInt("floorAcc", 60);
            fix.setExtras(extras);
            shadowOf(locationManager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(View.VISIBLE, activity.findViewById(R.id.floor_layout).getVisibility());
            assertEquals("B1", ((TextView) activity.findViewById(R.id.floor_name)).getText().toString());
            assertEquals(activity.getString(R.string.seek_park_floor, "B2"),
                    ((TextView) activity.findViewById(R.id.park_tip_text)).getText().toString());
            String distance = ((TextView) activity.findViewById(R.id.distance_view)).getText().toString();
            assertTrue(distance, distance.equals(activity.getString(R.string.seek_distance, "11")));
        } finally {
            holder.clear();
        }
    }
}
