/*
 * Reads today's sunrise and sunset times from an installed weather app's content provider and
 * returns them as an EventRecord on today's date. getWeather first calls queryHomeCityWeather,
 * which checks the provider permission and the installed packages and then returns the JSON string
 * from the provider's Bundle. parseWeatherData takes the start and end times from the entry whose
 * day index is 1 and may set the city name as the label. alignSunTimesToToday then moves those
 * clock times onto the current date. When there is no data or no such entry, getWeather returns
 * getDefaultWeather's fixed 07:00 to 18:00 window instead.
 */
package com.huawei.draleria.theme;

import android.content.ContentProviderClient;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.huawei.draleria.CarApplication;

import app.model2.EventRecord;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;
import app.util3.PackageNameUtil;
import app.weather3.WeatherPackages;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从天气获取主题相关信息的管理类
 *
 */
public class WeatherManager {
    private static final String TAG = ":Theme WeatherManager ";

    private static final String KEY_WEATHER = "weather";

    private static final String KEY_CITY_INFO = "cityinfo";

    private static final String KEY_SUNRISE_TIME = "sunrise_time";

    private static final String KEY_SUNSET_TIME = "sunset_time";

    private static final String KEY_CITY_NAME = "city_en_name";

    private static final String KEY_IS_MY_LOCATION_VISIBLE = "is_mylocation_visible";

    private static final String KEY_DAY_INDEX = "day_index";

    /**
     * The start and end hours of the fallback window built by getDefaultWeather, as local hours of
     * the current day.
     */
    private static final int DEFAULT_ACTIVE_HOUR = 7;

    private static final int DEFAULT_ACTIVE_END_HOUR = 18;

    /**
     * Created lazily by the synchronized getInstance and kept for the life of the process.
     */
    private static WeatherManager instance;

    /**
     * Returns the provider's JSON text, or "" when the permission is missing, no weather package
     * is installed, no client can be acquired, the call throws one of the caught exceptions, or
     * the provider returns no Bundle. parseWeatherData treats "" as no data.
     */
    private String queryHomeCityWeather() {
        if (ContextCompat.checkSelfPermission(CarApplication.getAppContext(),
                "com.huawei.android.totemweather.permission.ACCESS_WEATHERCLOCK_PROVIDER")
                != PackageManager.PERMISSION_GRANTED) {
            DraleRiaLog.warn(TAG, "no permission");
            return "";
        }

        boolean isWeatherExist = isWeatherAppInstalled();
        if (!isWeatherExist) {
            DraleRiaLog.warn(TAG, "weather application is not exist!");
            return "";
        }
        Uri uri = Uri.parse("content://com.huawei.android.weather");
        if (uri == null) {
            DraleRiaLog.warn(TAG, "uri parse empty.");
            return "";
        }
        Bundle bundle = null;
        ContentProviderClient contentProviderClient = null;
        try {
            Bundle bundleWeather = new Bundle();
            bundleWeather.putInt("city_type", 10);
            // An unstable client turns a crash of the provider's process into a RemoteException
            // here, and that exception is caught below.
            contentProviderClient = acquireProviderClient(uri);
            if (contentProviderClient != null) {
                bundle = contentProviderClient.call("query_home_city_weather", (String) null, bundleWeather);
            }
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "get weather info failed, IllegalArgumentException.");
        } catch (SQLiteException e) {
            DraleRiaLog.error(TAG, "get weather info failed, SQLiteException.");
        } catch (RemoteException e) {
            DraleRiaLog.error(TAG, "get weather info failed, RemoteException.");
        } finally {
            // Closing in finally releases the client whether the call returned or threw.
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        }

        // The bundle is still null here if no client was acquired or the call threw.
        if (bundle == null) {
            DraleRiaLog.warn(TAG, "bundle is empty.");
            return "";
        }
        return BundleUtils2.getString(bundle, "key_home_city_weather", "");
    }

    /**
     * Returns true as soon as any listed package is installed, and false when the list is empty or
     * none is installed.
     */
    private boolean isWeatherAppInstalled() {
        for (String pkg : WeatherPackages.weatherPackages) {
            if (PackageNameUtil.isPackageInstalled(pkg)) {
                return true;
            }
        }
        return false;
    }

    private ContentProviderClient acquireProviderClient(Uri uri) {
        return CarApplication.getAppContext()
                .getContentResolver()
                .acquireUnstableContentProviderClient(uri);
    }

    /**
     * A zero time means the key was absent, because parseSunTimes defaults missing keys to 0. It
     * is logged as "" rather than as the epoch date.
     */
    private String formatTime(SimpleDateFormat format, long timeStamp) {
        if (timeStamp == 0) {
            DraleRiaLog.warn(TAG, "time is invalid.");
            return "";
        }

        Date date = new Date(timeStamp);
        return format.format(date);
    }

    /**
     * Returns empty for empty input, malformed JSON, or no entry with day index 1. Once a day
     * entry is found, the record is returned whether or not parseCityInfo succeeds, and in that
     * case the label is simply left unset.
     */
    private Optional<EventRecord> parseWeatherData(String weatherData) {
        if (TextUtils.isEmpty(weatherData)) {
            DraleRiaLog.info(TAG, "call provider data is empty.");
            return Optional.empty();
        }

        EventRecord eventRecord = null;
        try {
            // The record is created first so that parseDayWeather and parseCityInfo can fill it in
            // place.
            eventRecord = new EventRecord();
            JSONObject json = new JSONObject(weatherData);
            JSONArray weatherArray = json.optJSONArray(KEY_WEATHER);
            if (!parseDayWeather(weatherArray, eventRecord)) {
                DraleRiaLog.warn(TAG, "get weather data failed");
                return Optional.empty();
            }

            DraleRiaLog.info(TAG, "get weather data success");
            JSONObject cityInfo = json.optJSONObject(KEY_CITY_INFO);
            if (parseCityInfo(cityInfo, eventRecord)) {
                return Optional.of(eventRecord);
            }
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "convert weather json failed.");
            return Optional.empty();
        }
        return Optional.of(eventRecord);
    }

    /**
     * Copies the raw epoch milliseconds into start and end without checking them. A missing key
     * stores 0, which alignSunTimesToToday later reads as the local clock time of the epoch. The
     * current time is only logged.
     */
    private void parseSunTimes(JSONObject dayWeather, EventRecord eventRecord) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        long sunriseTime = dayWeather.optLong(KEY_SUNRISE_TIME, 0L);
        eventRecord.setStart(sunriseTime);
        DraleRiaLog.info(TAG, "sun rise time is : " + formatTime(format, sunriseTime));

        long sunsetTime = dayWeather.optLong(KEY_SUNSET_TIME, 0L);
        eventRecord.setEnd(sunsetTime);
        DraleRiaLog.info(TAG, "sun set time is : " + formatTime(format, sunsetTime));

        long currentTime = System.currentTimeMillis();
        DraleRiaLog.info(TAG, "current time is : " + formatTime(format, currentTime));
    }

    /**
     * 将日出日落时间替换为当天日期  忽略年月日
     *
     * @param targetTime 原始的日出日落时间，但可能不是当天的时间，因为需要忽略年
     */
    private void alignSunTimesToToday(EventRecord targetTime) {
        // Keeps today's date and milliseconds and copies only hour, minute and second, all in the
        // default time zone. For example, a sunrise stored as 2020-06-01 05:12:30, aligned at
        // 14:03:07.456 today, becomes 05:12:30.456 today.
        Date nowTime = new Date();
        Date weatherStartTime = new Date(targetTime.getStart());
        nowTime.setHours(weatherStartTime.getHours());
        nowTime.setMinutes(weatherStartTime.getMinutes());
        nowTime.setSeconds(weatherStartTime.getSeconds());
        targetTime.setStart(nowTime.getTime());

        // The same Date is reused for the end time: its date is still today, and the hour, minute
        // and second are overwritten again.
        Date weatherEndTime = new Date(targetTime.getEnd());
        nowTime.setHours(weatherEndTime.getHours());
        nowTime.setMinutes(weatherEndTime.getMinutes());
        nowTime.setSeconds(weatherEndTime.getSeconds());

        targetTime.setEnd(nowTime.getTime());
    }

    /**
     * Sets the label and returns true only when the English city name is non-empty and the
     * my-location flag is true. optString gives "" for a missing key, so a missing name fails the
     * check.
     */
    private boolean parseCityInfo(JSONObject cityInfo, EventRecord eventRecord) {
        if (cityInfo == null) {
            DraleRiaLog.warn(TAG, "cityInfo is empty.");
            return false;
        }

        String cityName = cityInfo.optString(KEY_CITY_NAME);
        boolean mylocationVisible = cityInfo.optBoolean(KEY_IS_MY_LOCATION_VISIBLE, false);
        if (!TextUtils.isEmpty(cityName) && mylocationVisible) {
            eventRecord.setLabel(cityName);
            return true;
        }

        DraleRiaLog.warn(TAG, "location is empty.");
        return false;
    }

    /**
     * Uses the first object whose day_index is 1 and ignores any later ones. Entries that are not
     * objects, or that lack the key (read as -1), are skipped. Returns false for a null array or
     * when no entry matches.
     */
    private boolean parseDayWeather(JSONArray weatherArray, EventRecord eventRecord) {
        if (weatherArray == null) {
            DraleRiaLog.warn(TAG, "weatherInfo is empty.");
            return false;
        }

        int length = weatherArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject dayWeather = weatherArray.optJSONObject(i);
            if (dayWeather == null) {
                continue;
            }

            int dayIndex = dayWeather.optInt(KEY_DAY_INDEX, -1);
            if (dayIndex != 1) {
                continue;
            }

            parseSunTimes(dayWeather, eventRecord);
            return true;
        }

        return false;
    }

    public static synchronized WeatherManager getInstance() {
        if (instance == null) {
            instance = new WeatherManager();
        }
        return instance;
    }

    /**
     * Milliseconds are kept from the current moment, so a call at 10:15:20.789 gives a start of
     * 07:00:00.789 and an end of 18:00:00.789 today. The label is "" rather than null.
     */
    @NonNull
    public EventRecord getDefaultWeather() {
        EventRecord targetTime = new EventRecord();
        Date nowTime = new Date();
        nowTime.setHours(DEFAULT_ACTIVE_HOUR);
        nowTime.setMinutes(0);
        nowTime.setSeconds(0);
        targetTime.setStart(nowTime.getTime());

        nowTime.setHours(DEFAULT_ACTIVE_END_HOUR);
        nowTime.setMinutes(0);
        nowTime.setSeconds(0);
        targetTime.setEnd(nowTime.getTime());
        targetTime.setLabel("");
        return targetTime;
    }

    /**
     * 从天气获取天气数据，并转化为目标时间格式，获取失败时返回默认时间
     *
     * @return 日出日落时间
     */
    @NonNull
    public EventRecord getWeather() {
        // The provider call blocks the calling thread, and ThemeConfigManager runs it on its
        // background handler.
        EventRecord weatherEvent = parseWeatherData(queryHomeCityWeather()).orElse(null);

        if (weatherEvent != null) {
            // Only provider data needs realigning, because the default window is already built on
            // today's date.
            alignSunTimesToToday(weatherEvent);
            return weatherEvent;
        }

        return getDefaultWeather();
    }
}
