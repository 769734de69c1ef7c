package com.huawei.draleria.externalapps.travel.life.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.huawei.draleria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The hotel filter screen opens on the card's place and a stay from today to tomorrow. A place picked in the search
 * replaces it, a cancelled search leaves it, and the reset row brings the card's place back.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {
    @Test
    public void opensOnTheCardPlaceAndTonightsStay() {
        Bundle gps = new Bundle();
        gps.putString("draleria.travel.bundle.HOTEL_CARD_NAME", "Harbour Hotel");
        gps.putString("draleria.travel.bundle.HOTEL_CARD_LATITUDE", "31.2");
        gps.putString("draleria.travel.bundle.HOTEL_CARD_LONGITUDE", "121.5");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("draleria.travel.bundle.HOTEL_GPS_INFO", gps);
        try (ActivityController<FilterActivity> controller =
                Robolectric.buildActivity(FilterActivity.class, intent).setup()) {
            FilterActivity activity = controller.get();
            TextView place = activity.findViewById(R.id.travel_filter_location_select_card)
                    .findViewById(R.id.hwlistpattern_title);
            TextView from = activity.findViewById(R.id.travel_filter_check_in_select_card_l)
                    .findViewById(R.id.travel_date_range_from_date);
            String today = new SimpleDateFormat(activity.getString(R.string.travel_time_format_month_day),
                    Locale.getDefault()).format(Calendar.getInstance().getTime());

            assertEquals("Harbour Hotel", place.getText().toString());
            assertEquals(today, from.getText().toString());
        }
    }

    @Test
    public void searchedPlaceReplacesTheCardPlaceUnlessCancelledAndResetBringsItBack() {
        Bundle gps = new Bundle();
        gps.putString("draleria.travel.bundle.HOTEL_CARD_NAME", "Harbour Hotel");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("draleria.travel.bundle.HOTEL_GPS_INFO", gps)
                .putExtra("draleria.travel.bundle.HOTEL_CARD_TYPE", false);
        try (ActivityController<FilterActivity> controller =
                Robolectric.buildActivity(FilterActivity.class, intent).setup()) {
            FilterActivity activity = controller.get();
            View card = activity.findViewById(R.id.travel_filter_location_select_card);
            TextView place = card.findViewById(R.id.hwlistpattern_title);
            card.performClick();
            IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(SearchLocationActivity.class.getName(), search.intent.getComponent().getClassName());
            Intent picked = new Intent().putExtra("title", "Pier 3").putExtra("Latitude", "31.3")
                    .putExtra("Longitude", "121.6");

            shadowOf(activity).receiveResult(search.intent, Activity.RESULT_CANCELED, picked);
            assertEquals("Harbour Hotel", place.getText().toString());
            shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, picked);
            assertEquals("Pier 3", place.getText().toString());
            card.findViewById(R.id.travel_filter_reset_l).performClick();
            assertEquals("Harbour Hotel", place.getText().toString());
        }
    }
}
