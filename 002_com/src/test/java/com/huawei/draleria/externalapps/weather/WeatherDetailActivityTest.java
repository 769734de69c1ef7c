package com.huawei.draleria.externalapps.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.weather2.WeatherDisplayUtils;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.weather.bean.WeatherDataBean;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.DailysBean;
import com.huawei.draleria.externalapps.weather.ui.layout.view.DaysWeatherLayout;
import com.huawei.hicar.services.StandInCarSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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

    @Test
    public void showsTheTemperatureRangeWithoutPadding() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeatherDetailActivity.class);
        try (ActivityController<WeatherDetailActivity> controller =
                Robolectric.buildActivity(WeatherDetailActivity.class, intent).setup()) {
            WeatherDetailActivity activity = controller.get();
            WeatherDataBean data = new WeatherDataBean();
            data.setMaxTem(30);
            data.setMinTem(5);
            activity.onWeatherDataChanged(data);
            shadowOf(Looper.getMainLooper()).idle();

            TextView range = activity.findViewById(R.id.temperature_range_id);
            assertEquals("30℃/5℃", range.getText().toString());
        }
    }

    @Test
    public void theDaysPageStartsWithTodaysForecast() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 6);
        List<DailysBean.DailyWeathersBean> days = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            DailysBean.DailyWeathersBean forecast = new DailysBean.DailyWeathersBean();
            forecast.setSunRise(day.getTimeInMillis());
            forecast.setConditionDay(new DailysBean.ConditionDayBean());
            days.add(forecast);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        WeatherDataBean data = new WeatherDataBean();
        data.setDailyWeathers(days);
        // The page lays out its days on the car's screen.
        StandInCarSession car = new StandInCarSession();
        car.connect();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeatherDetailActivity.class);
        try (ActivityController<WeatherDetailActivity> controller =
                Robolectric.buildActivity(WeatherDetailActivity.class, intent).setup()) {
            WeatherDetailActivity activity = controller.get();
            // The first data builds the pages; the next refresh binds them.
            activity.onWeatherDataChanged(data);
            shadowOf(Looper.getMainLooper()).idle();
            activity.onWeatherDataChanged(data);
            shadowOf(Looper.getMainLooper()).idle();

            ViewPager pager = activity.findViewById(R.id.view_pager);
            DaysWeatherLayout daysPage = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i) instanceof DaysWeatherLayout) {
                    daysPage = (DaysWeatherLayout) pager.getChildAt(i);
                }
            }
            View first = daysPage.getChildAt(0);
            assertEquals(activity.getString(R.string.today_text),
                    ((TextView) first.findViewById(R.id.day_text)).getText().toString());
            assertEquals(WeatherDisplayUtils.formatMonthDay(days.get(0).getSunRise()),
                    ((TextView) first.findViewById(R.id.date_text)).getText().toString());
        } finally {
            car.disconnect();
        }
    }
}
