package com.huawei.draleria.externalapps.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.weather.bean.WeatherDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The weather card opens the detail page; without weather data it waits, and once the data
 * arrives it shows the city and the weather pages.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherDetailActivityTest {
    @Test
    public void showsTheCityAndWeatherPagesWhenTheDataArrives() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeatherDetailActivity.class);
        try (ActivityController<WeatherDetailActivity> controller =
                Robolectric.buildActivity(WeatherDetailActivity.class, intent).setup()) {
            WeatherDetailActivity activity = controller.get();
            TextView cityName = activity.findViewById(R.id.city_name);
            assertEquals(View.GONE, cityName.getVisibility());

            WeatherDataBean data = new WeatherDataBean();
            data.setCnCityName("Nanjing");
            activity.onWeatherDataChanged(data);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(View.VISIBLE, cityName.getVisibility());
            assertEquals("Nanjing", cityName.getText().toString());
            ViewPager pager = activity.findViewById(R.id.view_pager);
            assertEquals(2, pager.getAdapter().getCount());
        }
    }
}
