/*
 * Static helpers that map weather codes to Android resource ids through lookup tables in
 * ResourceMaps, and that format or compare timestamps for display. The lookups share one shape: a
 * missing key gives a fixed fallback, otherwise the mapped id is returned. The fallback is the
 * weather_unknown string, except in getPlaceholderRes and getFallbackIconRes, which fall back to
 * drawables. getLevelStringRes first buckets a number against thresholds. The date helpers use the
 * default time zone and keep no state, building a new formatter on each call.
 */
package app.weather2;

import android.text.TextUtils;

import com.huawei.draleria.R;
import com.huawei.draleria.externalapps.weather.bean.WeatherDataBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import resourcemap.ResourceMaps;

public class WeatherDisplayUtils {
    
    /**
     * The bounds are ascending, and a value above levelThresholds[i] maps to index i + 1.
     */
    private static final int[] levelThresholds = {0, 50, 100, 150, 200, 300, 500};
    
    public static int getLevelStringRes(int level) {
        int levelIndex = getLevelIndex(level);
        // The index is clamped to the map size, for example index 7 with a six-entry map becomes
        // 6.
        if (levelIndex > ResourceMaps.getPrimaryIcons().size()) {
            levelIndex = ResourceMaps.getPrimaryIcons().size();
        }
        // Any key still absent after clamping, such as 0 from a negative level, falls back to
        // weather_unknown.
        if (!ResourceMaps.getPrimaryIcons().containsKey(levelIndex)) {
            return R.string.weather_unknown;
        }
        Integer intValue = ResourceMaps.getPrimaryIcons().get(levelIndex);
        return intValue;
    }
    
    public static String formatHourMinute(long time) {
        // Zero is the epoch and still formats. Only negative times give "", unlike formatMonthDay,
        // which also rejects 0.
        if (time < 0) {
            return "";
        }
        return new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date(time));
    }
    
    public static String formatMonthDay(long time) {
        if (time <= 0) {
            return "";
        }
        return new SimpleDateFormat("MM/dd", Locale.ROOT).format(new Date(time));
    }
    
    /**
     * Traces: -5 gives 0; 0 gives 1; 50 is not above 50 but is above 0, giving 1; 51 gives 2; 501
     * gives 7.
     */
    private static int getLevelIndex(int number) {
        if (number < 0) {
            return 0;
        }
        if (number == 0) {
            return 1;
        }
        // Highest threshold exceeded wins
        for (int i = levelThresholds.length - 1; i >= 0; i--) {
            int threshold = levelThresholds[i];
            if (number > threshold) {
                return i + 1;
            }
        }
        return 0;
    }
    
    public static int getConditionIconRes(int type) {
        if (!ResourceMaps.getAltTexts().containsKey(type)) {
            return R.string.weather_unknown;
        }
        Integer intValue = ResourceMaps.getAltTexts().get(type);
        return intValue;
    }
    
    public static int getAirQualityIconRes(int aqi) {
        if (!ResourceMaps.getLargeTexts().containsKey(aqi)) {
            return R.string.weather_unknown;
        }
        Integer intValue = ResourceMaps.getLargeTexts().get(aqi);
        return intValue;
    }
    
    public static int getWeatherBgRes(int weatherType) {
        if (!ResourceMaps.getMainTexts().containsKey(weatherType)) {
            return R.string.weather_unknown;
        }
        Integer intValue = ResourceMaps.getMainTexts().get(weatherType);
        return intValue;
    }
    
    public static int getWindIconRes(int windLevel) {
        if (!ResourceMaps.getSmallTexts().containsKey(windLevel)) {
            return R.string.weather_unknown;
        }
        Integer intValue = ResourceMaps.getSmallTexts().get(windLevel);
        return intValue;
    }
    
    public static int getPlaceholderRes(int placeholderKey) {
        if (!ResourceMaps.getSecondaryIcons().containsKey(placeholderKey)) {
            return R.drawable.weather_background_sunny;
        }
        Integer intValue = ResourceMaps.getSecondaryIcons().get(placeholderKey);
        return intValue;
    }
    
    public static int getFallbackIconRes(int iconKey) {
        if (!ResourceMaps.getPrimaryIcons2().containsKey(iconKey)) {
            return R.drawable.drawable_weather_display_utils_1457;
        }
        Integer intValue = ResourceMaps.getPrimaryIcons2().get(iconKey);
        return intValue;
    }
    
    public static int getTextStringRes(int textKey) {
        if (!ResourceMaps.getAuxIcons().containsKey(textKey)) {
            return R.string.weather_unknown;
        }
        Integer intValue = ResourceMaps.getAuxIcons().get(textKey);
        return intValue;
    }
    
    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekdays is indexed from 1.
     * Covering every day needs eight entries, and a shorter array gives "" for the missing days.
     */
    public static String getWeekdayName(long dayMillis, String[] weekdays) {
        if (dayMillis != 0 && weekdays != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(dayMillis));
            int i = calendar.get(Calendar.DAY_OF_WEEK);
            if (i >= 0 && i < weekdays.length) {
                return weekdays[i];
            }
            return "";
        }
        return "";
    }
    
    public static int getStringKeyRes(String key) {
        if (!ResourceMaps.getCompassLabels().containsKey(key)) {
            return R.string.weather_unknown;
        }
        Integer intValue = ResourceMaps.getCompassLabels().get(key);
        return intValue;
    }
    
    public static boolean isSameDayAsToday(long timeMillis) {
        if (timeMillis <= 0) {
            return false;
        }
        Date date = new Date(timeMillis);
        // This compares zero-padded year-month-day strings in the default zone and locale, so the
        // time of day is ignored.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date).equals(dateFormat.format(new Date(System.currentTimeMillis())));
    }
    
    public static boolean isTodayDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return false;
        }
        // The argument must match yyyy-MM-dd exactly, padding included, or the result is false.
        return date.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())));
    }
    
    public static boolean isBeforeTodayEnd(long time) {
        if (time <= 0) {
            // Non-positive times count as before the cutoff.
            return true;
        }
        long currentTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        // Milliseconds keep their current value, so the cutoff falls somewhere inside the last
        // second of today.
        calendar.set(Calendar.SECOND, 59);
        return time < calendar.getTimeInMillis();
    }
    
    public static int getIconResByDayNight(int iconSelect, boolean isDay) {
        // Only codes 0 and 1 in daytime get the fixed drawables. Night and every other code go
        // through the fallback map.
        if (iconSelect == 0 && isDay) {
            return R.drawable.drawable_weather_display_utils_1468;
        }
        if (iconSelect == 1 && isDay) {
            return R.drawable.drawable_weather_display_utils_1458;
        }
        return getFallbackIconRes(iconSelect);
    }
    
    public static boolean isNightNow(WeatherDataBean weatherDataBean) {
        return isNightAt(weatherDataBean, System.currentTimeMillis());
    }
    
    public static boolean isNightAt(WeatherDataBean weatherDataBean, long timeMillis) {
        if (weatherDataBean == null || timeMillis < 0) {
            return false;
        }
        // Night means before sunrise or after sunset, compared in the bean's millisecond values. A
        // null bean or negative time reads as day.
        return timeMillis < weatherDataBean.getSunRise() || timeMillis > weatherDataBean.getSunSet();
    }
}
