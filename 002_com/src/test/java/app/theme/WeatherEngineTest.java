package app.theme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import app.thread.TaskExecutor;
import app.util3.DraleRiaSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The phone's automatic theme follows the weather app's sunrise and sunset: when the clock is changed, the engine
 * decides light or dark on the times the weather app gives now.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherEngineTest {
    /** The weather app's home-city answer: today's sunrise and sunset. */
    private static String sunTimes = "";

    /** The weather app's provider, answering the home-city query with {@link #sunTimes}. */
    public static class WeatherProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle bundle = new Bundle();
            bundle.putString("key_home_city_weather", sunTimes);
            return bundle;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void setSunTimes(int sunriseSecond, int sunsetSecond) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long start = midnight.getTimeInMillis();
        sunTimes = "{\"weather\":[{\"day_index\":1,\"sunrise_time\":" + (start + sunriseSecond * 1000L)
                + ",\"sunset_time\":" + (start + sunsetSecond * 1000L) + "}]}";
    }

    @After
    public void tearDown() {
        ThemeManager.releaseInstance();
    }

    @Test
    public void clockChangeDecidesOnTheWeatherTimesOfNow() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("com.huawei.android.totemweather.permission.ACCESS_WEATHERCLOCK_PROVIDER");
        PackageInfo weatherApp = new PackageInfo();
        weatherApp.packageName = "com.huawei.android.weather";
        shadowOf(app.getPackageManager()).installPackage(weatherApp);
        Robolectric.setupContentProvider(WeatherProvider.class, "com.huawei.android.weather");
        // Light the whole day; the user turns the automatic mode on.
        setSunTimes(0, 24 * 3600 - 1);
        DraleRiaSettings.getInstance().putInt("phone_theme_display_mode", 1);
        ThemeManager.getInstance().setDisplayMode(0);
        shadowOf(TaskExecutor.getInstance().getBackgroundHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ThemeManager.getInstance().getFlag("is_dark"));

        // The weather app now gives no daylight at all, and the clock is set.
        setSunTimes(0, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ThemeManager.getInstance().getFlag("is_dark"));
    }
}
