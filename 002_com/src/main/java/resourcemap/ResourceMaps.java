/*
 * Static lookup tables that turn integer codes from weather data into Android drawable and string
 * resource ids, and compass direction strings into wind-direction string ids. Every map is filled
 * once in the static initializer, which the JVM finishes before any getter can run. The getters
 * hand out the live HashMap instances themselves, so a put by any caller changes what all later
 * callers see. A code with no entry gives null from Map.get, and unboxing that null into an int
 * throws NullPointerException. getPrimaryIcons returns the mini-title map, while the weather icon
 * drawables are returned by getPrimaryIcons2.
 */
package resourcemap;

import com.huawei.draleria.R;
import java.util.HashMap;
import java.util.Map;

/**
 * resource map for navi
 *
 */
public final class ResourceMaps {
    /**
     * Maps a weather condition code to an icon drawable. It has the same 44 keys as
     * mSecondaryIcons and mAuxIcons, so a code found here is found in both of those too.
     */
    private static Map<Integer, Integer> mPrimaryIcons = new HashMap<>(42);

    /**
     * Maps a weather condition code to a background drawable, grouped more coarsely than the
     * icons: for example every rain code from 7 to 12 and 21 to 25 maps to the one rain
     * background.
     */
    private static Map<Integer, Integer> mSecondaryIcons = new HashMap<>(42);

    /**
     * Holds four codes in two pairs: 1 and 2 give the suitable string, and 3 and 4 the
     * not-suitable string.
     */
    private static Map<Integer, Integer> mSmallTexts = new HashMap<>(4);

    /**
     * Warning level codes 1 to 4, ordered blue, yellow, orange, red.
     */
    private static Map<Integer, Integer> mLargeTexts = new HashMap<>(4);

    /**
     * Maps warning type codes 1 to 14 to a warning type string.
     */
    private static Map<Integer, Integer> mMainTexts = new HashMap<>(14);

    /**
     * Maps level codes 1 to 5 to a UV level string, weakest first.
     */
    private static Map<Integer, Integer> mAltTexts = new HashMap<>(5);

    /**
     * Holds R.string ids, not drawables: the per-code text for the same weather codes used by the
     * two icon maps.
     */
    private static Map<Integer, Integer> mAuxIcons = new HashMap<>(42);

    /**
     * Keyed by upper-case compass abbreviations of one or two letters; HashMap lookup is exact and
     * case-sensitive, so "ne" or "N " gives null.
     */
    private static Map<String, Integer> mCompassLabels = new HashMap<>(8);

    /**
     * Maps codes 1 to 6, each to its own mini-title string.
     */
    private static Map<Integer, Integer> mMiniTitles = new HashMap<>(6);

    static {
        // Code 99 and code 1 share this icon, and code 99 shares the overcast background with code
        // 2 below.
        mPrimaryIcons.put(99, R.drawable.drawable_weather_display_utils_1457);
        mPrimaryIcons.put(0, R.drawable.weather_icon_sunny);
        mPrimaryIcons.put(2, R.drawable.weather_icon_overcast);

        // Five codes share the fog icon and fog background, while the text map below gives each a
        // distinct fog strength.
        mPrimaryIcons.put(18, R.drawable.weather_icon_fog);
        mPrimaryIcons.put(32, R.drawable.weather_icon_fog);
        mPrimaryIcons.put(49, R.drawable.weather_icon_fog);
        mPrimaryIcons.put(57, R.drawable.weather_icon_fog);
        mPrimaryIcons.put(58, R.drawable.weather_icon_fog);

        // Codes 53 to 56 share the haze icon and background but keep separate haze-strength texts.
        mPrimaryIcons.put(53, R.drawable.weather_icon_haze);
        mPrimaryIcons.put(54, R.drawable.weather_icon_haze);
        mPrimaryIcons.put(55, R.drawable.weather_icon_haze);
        mPrimaryIcons.put(56, R.drawable.weather_icon_haze);

        mPrimaryIcons.put(1, R.drawable.drawable_weather_display_utils_1457);

        mPrimaryIcons.put(7, R.drawable.weather_icon_light_rain);
        mPrimaryIcons.put(19, R.drawable.weather_icon_rain);

        mPrimaryIcons.put(8, R.drawable.weather_icon_moderate_rain);
        mPrimaryIcons.put(9, R.drawable.weather_icon_heavy_rain);
        mPrimaryIcons.put(10, R.drawable.weather_icon_rainstorm);
        mPrimaryIcons.put(11, R.drawable.weather_icon_rainstorm);
        mPrimaryIcons.put(12, R.drawable.weather_icon_rainstorm);
        mPrimaryIcons.put(21, R.drawable.weather_icon_moderate_rain);
        // Worked example: code 22 gives the moderate-to-heavy rain icon here, the shared rain
        // background and the moderate-to-heavy rain text.
        mPrimaryIcons.put(22, R.drawable.weather_icon_moderate_to_heavy_rain);
        mPrimaryIcons.put(23, R.drawable.weather_icon_rainstorm);
        mPrimaryIcons.put(24, R.drawable.weather_icon_rainstorm);
        mPrimaryIcons.put(25, R.drawable.weather_icon_rainstorm);

        // Codes 20 and 29 to 31 use the sand-dust icon but the haze background further down.
        mPrimaryIcons.put(20, R.drawable.weather_icon_sand_dust);
        mPrimaryIcons.put(29, R.drawable.weather_icon_sand_dust);
        mPrimaryIcons.put(30, R.drawable.weather_icon_sand_dust);
        mPrimaryIcons.put(31, R.drawable.weather_icon_sand_dust);
        mPrimaryIcons.put(3, R.drawable.weather_icon_shower);

        mPrimaryIcons.put(13, R.drawable.weather_icon_light_snow);
        mPrimaryIcons.put(14, R.drawable.weather_icon_light_snow);
        mPrimaryIcons.put(15, R.drawable.weather_icon_moderate_snow);
        mPrimaryIcons.put(33, R.drawable.weather_icon_moderate_snow);
        mPrimaryIcons.put(6, R.drawable.weather_icon_sleet);
        mPrimaryIcons.put(16, R.drawable.weather_icon_heavy_snow);
        mPrimaryIcons.put(17, R.drawable.weather_icon_snowstorm);
        mPrimaryIcons.put(26, R.drawable.weather_icon_moderate_snow);
        mPrimaryIcons.put(27, R.drawable.weather_icon_heavy_snow);
        mPrimaryIcons.put(28, R.drawable.weather_icon_snowstorm);

        mPrimaryIcons.put(4, R.drawable.weather_icon_thundershower);
        mPrimaryIcons.put(5, R.drawable.weather_icon_thundershower);

        // Codes 301 and 302 sit outside the 0 to 99 range used by the other entries.
        mPrimaryIcons.put(301, R.drawable.weather_icon_rain);
        mPrimaryIcons.put(302, R.drawable.weather_icon_snow);

        //secondary icons map
        mSecondaryIcons.put(99, R.drawable.weather_background_overcast);
        mSecondaryIcons.put(0, R.drawable.weather_background_sunny);
        mSecondaryIcons.put(2, R.drawable.weather_background_overcast);

        mSecondaryIcons.put(18, R.drawable.weather_background_fog);
        mSecondaryIcons.put(32, R.drawable.weather_background_fog);
        mSecondaryIcons.put(49, R.drawable.weather_background_fog);
        mSecondaryIcons.put(57, R.drawable.weather_background_fog);
        mSecondaryIcons.put(58, R.drawable.weather_background_fog);

        mSecondaryIcons.put(53, R.drawable.weather_background_haze);
        mSecondaryIcons.put(54, R.drawable.weather_background_haze);
        mSecondaryIcons.put(55, R.drawable.weather_background_haze);
        mSecondaryIcons.put(56, R.drawable.weather_background_haze);

        mSecondaryIcons.put(1, R.drawable.weather_background_cloudy);

        mSecondaryIcons.put(7, R.drawable.weather_background_rain);
        mSecondaryIcons.put(19, R.drawable.weather_background_rain);
        mSecondaryIcons.put(8, R.drawable.weather_background_rain);
        mSecondaryIcons.put(9, R.drawable.weather_background_rain);
        mSecondaryIcons.put(10, R.drawable.weather_background_rain);
        mSecondaryIcons.put(11, R.drawable.weather_background_rain);
        mSecondaryIcons.put(12, R.drawable.weather_background_rain);
        mSecondaryIcons.put(21, R.drawable.weather_background_rain);
        mSecondaryIcons.put(22, R.drawable.weather_background_rain);
        mSecondaryIcons.put(23, R.drawable.weather_background_rain);
        mSecondaryIcons.put(24, R.drawable.weather_background_rain);
        mSecondaryIcons.put(25, R.drawable.weather_background_rain);

        mSecondaryIcons.put(29, R.drawable.weather_background_haze);
        mSecondaryIcons.put(20, R.drawable.weather_background_haze);
        mSecondaryIcons.put(30, R.drawable.weather_background_haze);
        mSecondaryIcons.put(31, R.drawable.weather_background_haze);

        mSecondaryIcons.put(3, R.drawable.weather_background_rain);
        mSecondaryIcons.put(13, R.drawable.weather_background_snow);
        mSecondaryIcons.put(14, R.drawable.weather_background_snow);
        mSecondaryIcons.put(15, R.drawable.weather_background_snow);
        mSecondaryIcons.put(33, R.drawable.weather_background_snow);
        // Code 6 takes the snow background here, while its icon above is sleet.
        mSecondaryIcons.put(6, R.drawable.weather_background_snow);
        mSecondaryIcons.put(16, R.drawable.weather_background_snow);
        mSecondaryIcons.put(17, R.drawable.weather_background_snow);
        mSecondaryIcons.put(26, R.drawable.weather_background_snow);
        mSecondaryIcons.put(27, R.drawable.weather_background_snow);
        mSecondaryIcons.put(28, R.drawable.weather_background_snow);
        mSecondaryIcons.put(4, R.drawable.weather_background_rain);
        mSecondaryIcons.put(5, R.drawable.weather_background_rain);
        mSecondaryIcons.put(301, R.drawable.weather_background_rain);
        mSecondaryIcons.put(302, R.drawable.weather_background_snow);
        // Codes other than 1 to 4 have no entry here or in mLargeTexts, so 0 or 5 gives null.
        mSmallTexts.put(1, R.string.wash_car_suitable);
        mSmallTexts.put(2, R.string.wash_car_suitable);
        mSmallTexts.put(3, R.string.wash_car_not_suitable);
        mSmallTexts.put(4, R.string.wash_car_not_suitable);

        mLargeTexts.put(1, R.string.weather_warning_level_blue);
        mLargeTexts.put(2, R.string.weather_warning_level_yellow);
        mLargeTexts.put(3, R.string.weather_warning_level_orange);
        mLargeTexts.put(4, R.string.weather_warning_level_red);

        mMainTexts.put(1, R.string.weather_warning_type_typhoon);
        mMainTexts.put(2, R.string.weather_warning_type_rainstorm);
        mMainTexts.put(3, R.string.weather_warning_type_blizzard);
        mMainTexts.put(4, R.string.weather_warning_type_cold_wave);
        mMainTexts.put(5, R.string.weather_warning_type_strong_wind);
        mMainTexts.put(6, R.string.weather_warning_type_sandstorm);
        mMainTexts.put(7, R.string.weather_warning_type_high_temperature);
        mMainTexts.put(8, R.string.weather_warning_type_drought);
        mMainTexts.put(9, R.string.weather_warning_type_thunder);
        mMainTexts.put(10, R.string.weather_warning_type_hail);
        mMainTexts.put(11, R.string.weather_warning_type_frost);
        mMainTexts.put(12, R.string.weather_warning_type_heavy_fog);
        mMainTexts.put(13, R.string.weather_warning_type_haze);
        mMainTexts.put(14, R.string.weather_warning_type_road_icing);

        // Code 0 and codes above 5 have no UV entry.
        mAltTexts.put(1, R.string.uv_level_weakest);
        mAltTexts.put(2, R.string.uv_level_weak);
        mAltTexts.put(3, R.string.uv_level_moderate);
        mAltTexts.put(4, R.string.uv_level_strong);
        mAltTexts.put(5, R.string.uv_level_very_strong);

        mMiniTitles.put(1, R.string.weather_mini_title_1);
        mMiniTitles.put(2, R.string.weather_mini_title_2);
        mMiniTitles.put(3, R.string.weather_mini_title_3);
        mMiniTitles.put(4, R.string.weather_mini_title_4);
        mMiniTitles.put(5, R.string.weather_mini_title_5);
        mMiniTitles.put(6, R.string.weather_mini_title_6);

        // Code 99 is the only key whose text is the unknown-weather string.
        mAuxIcons.put(99, R.string.weather_unknown);
        mAuxIcons.put(0, R.string.weather_condition_sunny);
        mAuxIcons.put(2, R.string.weather_condition_overcast);
        mAuxIcons.put(18, R.string.weather_condition_fog);
        mAuxIcons.put(32, R.string.weather_condition_dense_fog);
        mAuxIcons.put(49, R.string.weather_condition_heavy_dense_fog);
        mAuxIcons.put(57, R.string.weather_condition_heavy_fog);
        mAuxIcons.put(58, R.string.weather_condition_extra_heavy_fog);
        mAuxIcons.put(53, R.string.weather_condition_haze);
        mAuxIcons.put(54, R.string.weather_condition_moderate_haze);
        mAuxIcons.put(55, R.string.weather_condition_heavy_haze);
        mAuxIcons.put(56, R.string.weather_condition_severe_haze);
        mAuxIcons.put(1, R.string.weather_condition_cloudy);
        mAuxIcons.put(7, R.string.weather_condition_light_rain);
        mAuxIcons.put(19, R.string.weather_condition_freezing_rain);
        mAuxIcons.put(8, R.string.weather_condition_moderate_rain);
        mAuxIcons.put(9, R.string.weather_condition_heavy_rain);
        mAuxIcons.put(10, R.string.weather_condition_rainstorm);
        mAuxIcons.put(11, R.string.weather_condition_heavy_rainstorm);
        mAuxIcons.put(12, R.string.weather_condition_severe_rainstorm);
        mAuxIcons.put(21, R.string.weather_condition_light_to_moderate_rain);
        mAuxIcons.put(22, R.string.weather_condition_moderate_to_heavy_rain);
        mAuxIcons.put(23, R.string.weather_condition_heavy_rain_to_rainstorm);
        mAuxIcons.put(24, R.string.weather_condition_rainstorm_to_heavy_rainstorm);
        mAuxIcons.put(25, R.string.weather_condition_heavy_to_severe_rainstorm);
        mAuxIcons.put(29, R.string.weather_condition_dust);
        mAuxIcons.put(20, R.string.weather_condition_duststorm);
        mAuxIcons.put(30, R.string.weather_condition_blowing_sand);
        mAuxIcons.put(31, R.string.weather_condition_severe_sandstorm);
        mAuxIcons.put(3, R.string.media_tts_open_app_hicar);

        mAuxIcons.put(13, R.string.media_tts_playing_hicar);
        mAuxIcons.put(14, R.string.weather_condition_light_snow);
        mAuxIcons.put(15, R.string.weather_condition_moderate_snow);
        mAuxIcons.put(33, R.string.media_tts_paused_hicar);
        mAuxIcons.put(6, R.string.media_tts_no_content_hicar);
        mAuxIcons.put(16, R.string.weather_condition_heavy_snow);
        mAuxIcons.put(17, R.string.weather_condition_snowstorm);
        mAuxIcons.put(26, R.string.weather_condition_light_to_moderate_snow);
        mAuxIcons.put(27, R.string.weather_condition_moderate_to_heavy_snow);
        mAuxIcons.put(28, R.string.weather_condition_heavy_snow_to_snowstorm);

        mAuxIcons.put(4, R.string.weather_condition_thundershower);
        mAuxIcons.put(5, R.string.weather_condition_thundershower_with_hail);

        mAuxIcons.put(301, R.string.weather_condition_rain);
        mAuxIcons.put(302, R.string.weather_condition_snow);

        // Only these eight keys exist, so a 16-point value such as "NNE" gives null.
        mCompassLabels.put("E", R.string.wind_direction_e);
        mCompassLabels.put("S", R.string.wind_direction_s);
        mCompassLabels.put("W", R.string.wind_direction_w);
        mCompassLabels.put("N", R.string.wind_direction_n);
        mCompassLabels.put("SE", R.string.wind_direction_se);
        mCompassLabels.put("SW", R.string.wind_direction_sw);
        mCompassLabels.put("NE", R.string.wind_direction_ne);
        mCompassLabels.put("NW", R.string.wind_direction_nw);
    }

    /**
     * Despite its name this returns mMiniTitles, the six mini-title strings; the weather icon
     * drawables come from getPrimaryIcons2.
     */
    public static Map<Integer, Integer> getPrimaryIcons() {
        return mMiniTitles;
    }

    public static Map<Integer, Integer> getAltTexts() {
        return mAltTexts;
    }

    /**
     * Covers only codes 1 to 14; e.g. 9 gives the thunder warning type.
     */
    public static Map<Integer, Integer> getMainTexts() {
        return mMainTexts;
    }

    /**
     * Codes 1 and 2 give the same suitable string, so the result alone cannot tell them apart.
     */
    public static Map<Integer, Integer> getSmallTexts() {
        return mSmallTexts;
    }

    /**
     * Returns the background drawable map, e.g. code 302 gives weather_background_snow.
     */
    public static Map<Integer, Integer> getSecondaryIcons() {
        return mSecondaryIcons;
    }

    /**
     * Returns the weather icon map keyed by condition code, e.g. code 0 gives weather_icon_sunny.
     */
    public static Map<Integer, Integer> getPrimaryIcons2() {
        return mPrimaryIcons;
    }

    /**
     * Returns string ids for weather codes, not icon drawables.
     */
    public static Map<Integer, Integer> getAuxIcons() {
        return mAuxIcons;
    }

    /**
     * Lookup needs the exact upper-case key, e.g. "SW" gives wind_direction_sw.
     */
    public static Map<String, Integer> getCompassLabels() {
        return mCompassLabels;
    }

    /**
     * Level 3 gives weather_warning_level_orange, while 0 or 5 gives null.
     */
    public static Map<Integer, Integer> getLargeTexts() {
        return mLargeTexts;
    }
}
