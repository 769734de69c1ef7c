package com.huawei.draleria.externalapps.travel.life.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.R;
import com.huawei.draleria.externalapps.travel.life.model.bean.RecommendListActivityEntryType;
import com.huawei.draleria.externalapps.travel.life.model.bean.SearchLocationInfoEntity;

import location.history.SearchLocationHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * The hotel screens that the travel cards and the filter open, each with the intent its starter sends: the hotel
 * list, the filtered result and the place search.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelListScreensTest {
    @Test
    public void hotelCardOpensTheHotelListWhichAsksForLocationWhenItIsOff() {
        // As the hotel service card sends it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendListActivity.class)
                .putExtra("draleria.travel.bundle.HOTEL_ENTRY_TYPE", RecommendListActivityEntryType.NORMAL_ENTRY.getValue())
                .putExtra("draleria.travel.bundle.HOTEL_CARD_TYPE", true);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "location_mode", 0);
        try (ActivityController<RecommendListActivity> controller =
                Robolectric.buildActivity(RecommendListActivity.class, intent).setup()) {
            RecommendListActivity activity = controller.get();
            assertEquals(activity.getString(R.string.hotel_label),
                    ((TextView) activity.findViewById(R.id.card_name)).getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.network_error_layout).getVisibility());
            assertEquals(activity.getString(R.string.no_permission_prompt_message),
                    ((TextView) activity.findViewById(R.id.error_prompt_message)).getText().toString());
        }
    }

    @Test
    public void hotelListSaysSoWhenTheLocationFixFails() throws InterruptedException {
        // As the hotel service card sends it, location on and allowed: the map provider's location finds no fix here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendListActivity.class)
                .putExtra("draleria.travel.bundle.HOTEL_ENTRY_TYPE", RecommendListActivityEntryType.NORMAL_ENTRY.getValue());
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "location_mode", 3);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        try (ActivityController<RecommendListActivity> controller =
                Robolectric.buildActivity(RecommendListActivity.class, intent).setup()) {
            RecommendListActivity activity = controller.get();
            View loading = activity.findViewById(R.id.hotel_main_loading_layout);
            for (int i = 0; i < 120 && loading.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                for (Looper looper : ShadowLooper.getAllLoopers()) {
                    if (looper.getThread().isAlive()) {
                        shadowOf(looper).idle();
                    }
                }
            }
            assertEquals(View.GONE, loading.getVisibility());
            assertEquals(activity.getString(R.string.no_permission_prompt_message),
                    ((TextView) activity.findViewById(R.id.error_prompt_message)).getText().toString());
        }
    }

    @Test
    public void hotelListRetriesWhenTheNetworkComesBackAfterItWasLostWhileLoading() {
        // As a hotel card with a place sends it.
        Bundle gps = new Bundle();
        gps.putString("draleria.travel.bundle.HOTEL_CARD_NAME", "Harbour Hotel");
        gps.putString("draleria.travel.bundle.HOTEL_CARD_LATITUDE", "31.2");
        gps.putString("draleria.travel.bundle.HOTEL_CARD_LONGITUDE", "121.5");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendListActivity.class)
                .putExtra("draleria.travel.bundle.HOTEL_GPS_INFO", gps)
                .putExtra("draleria.travel.bundle.HOTEL_CARD_TYPE", true);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "location_mode", 3);
        try (ActivityController<RecommendListActivity> controller =
                Robolectric.buildActivity(RecommendListActivity.class, intent).setup()) {
            RecommendListActivity activity = controller.get();
            View error = activity.findViewById(R.id.network_error_layout);
            ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
            NetworkInfo network = connectivity.getActiveNetworkInfo();

            shadowOf(connectivity).setActiveNetworkInfo(null);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, error.getVisibility());

            shadowOf(connectivity).setActiveNetworkInfo(network);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, error.getVisibility());
        }
    }

    @Test
    public void filterSearchOpensTheResultWhichQueriesTheHotelService() {
        Bundle gps = new Bundle();
        gps.putString("draleria.travel.bundle.HOTEL_CARD_NAME", "Harbour Hotel");
        gps.putString("draleria.travel.bundle.HOTEL_CARD_LATITUDE", "31.2");
        gps.putString("draleria.travel.bundle.HOTEL_CARD_LONGITUDE", "121.5");
        Intent filter = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("draleria.travel.bundle.HOTEL_GPS_INFO", gps);
        Intent result;
        try (ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class, filter).setup()) {
            controller.get().findViewById(R.id.travel_filter_search).performClick();
            result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        try (ActivityController<FilterResultActivity> controller =
                Robolectric.buildActivity(FilterResultActivity.class, result).setup()) {
            FilterResultActivity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.filter_result_activity_string),
                    ((TextView) activity.findViewById(R.id.filter_result_activity_text_view)).getText().toString());
            // The hotel service has no server here: the query fails and the failure view replaces the loading one.
            assertEquals(View.GONE, activity.findViewById(R.id.hotel_main_loading_layout).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        }
    }

    @Test
    public void placeSearchListsSavedPlacesAndHandsThePickedOneBack() {
        new SearchLocationHistory().saveLocation(new SearchLocationInfoEntity("Pier 3", "", "Harbour Road", "31.3", "121.6"));
        // As the filter screen's place row sends it, for a result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchLocationActivity.class);
        try (ActivityController<SearchLocationActivity> controller =
                Robolectric.buildActivity(SearchLocationActivity.class, intent).setup()) {
            SearchLocationActivity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView places = activity.findViewById(R.id.recycler_view);
            View row = places.getLayoutManager().findViewByPosition(0);
            assertEquals("Pier 3", ((TextView) row.findViewById(R.id.hwlistpattern_title)).getText().toString());

            row.performClick();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Intent picked = shadowOf(activity).getResultIntent();
            assertEquals("Pier 3", picked.getStringExtra("title"));
            assertEquals("31.3", picked.getStringExtra("Latitude"));
        }
    }
}
