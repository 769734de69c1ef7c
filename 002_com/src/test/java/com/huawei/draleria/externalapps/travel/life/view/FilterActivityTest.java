package com.huawei.draleria.externalapps.travel.life.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.huawei.draleria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The hotel filter screen opens on the card's place and a stay from today to tomorrow.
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
}
