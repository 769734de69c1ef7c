/*
 * Turns a WeatherDataBean into the key/value Bundle that describes a weather card's layout. The
 * Bundle holds an icon, a title, temperatures, a warning or air-quality line, location text with a
 * tinted location icon, and an Intent for WeatherDetailActivity. buildBundle picks the full card
 * when a bean has been set through setWeatherData; otherwise it builds a placeholder card filled
 * with the default-unit string. The value 999 marks an invalid temperature or weather id and is
 * shown as "--" or as the cloudy icon. Resources and drawables are read from the application
 * context on every build.
 */
package app.weathercard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.externalapps.weather.WeatherDetailActivity;
import com.huawei.draleria.externalapps.weather.bean.WeatherDataBean;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import app.display6.CarDisplayUtils;
import app.util3.DrawableUtil;
import app.util3.DraleRiaLog;
import app.util3.LocationManagerUtil;
import app.weather2.WeatherDisplayUtils;

import proxy.CommonFeatureProxy;

import java.util.Locale;
import com.huawei.hicar.common.CommonUtil;

/**
 * 卡片数据类
 */
public class WeatherClientCardData {
    /**
     * Set by setWeatherData and read by every builder; null selects the placeholder card.
     */
    private WeatherDataBean weatherDataBean;

    private Bundle buildCardBundle() {
        Bundle bundle = new Bundle();
        // The icon is optimized by CommonUtil when that yields a drawable, otherwise the raw
        // drawable is used, and the result is stored as a Bitmap.
        Drawable mCardIconDrawable = CarApplication.getAppContext()
                        .getDrawable(R.drawable.ic_gn_weather_card);
        bundle.putParcelable("cardIcon",
                DrawableUtil.drawableToBitmap(
                        CommonUtil.getOptimizedDrawable(mCardIconDrawable)
                                .orElse(mCardIconDrawable)));
        bundle.putString("cardTitle",
                CarApplication.getAppContext().getResources()
                        .getString(R.string.small_weather_card_title));
        bundle.putBoolean("needRecycle", false);
        bundle.putInt("draleria.bundle.card.TYPE",
                CardTypeEnum.CARD_TYPE_ONGOING_OTHER.getValue());
        bundle.putInt("infoImageStyle", 0);
        // Both this image and infoImageId come from getWeatherIconId, which is evaluated
        // separately for each.
        bundle.putParcelable("infoImage", createInfoImage());
        bundle.putInt("infoImageId", getWeatherIconId());
        int temperature = weatherDataBean.getTemperature();
        // 999 marks an unknown temperature: 999 gives "--℃" and 23 gives "23℃".
        String mainTextString =
                temperature == 999 ? "--" + "\u2103" : temperature + "\u2103";
        bundle.putString("mainText", mainTextString);
        bundle.putString("currentTemperature", mainTextString);
        bundle.putInt("backgroundStyle", 2);
        // 最高温 / 最低温，任一无效时显示 --
        String optimalMinTemperature = (weatherDataBean.getMaxTem() == 999
                || weatherDataBean.getMinTem() == 999) ? "--"
                : (weatherDataBean.getMaxTem() + "\u2103") + " / " + (
                        weatherDataBean.getMinTem() + "\u2103");
        // Holds "28℃ / 19℃" for max 28 and min 19, or "--" when either is 999; putWarningInfo
        // reuses it as the second line of subText.
        bundle.putString("maxMinTemperature", optimalMinTemperature);
        // putWarningInfo writes subText and warningText, then putLocationInfo writes location,
        // optText and the location icons.
        putWarningInfo(bundle, optimalMinTemperature);
        putLocationInfo(bundle);
        bundle.putInt("locationIcon", R.drawable.ic_draleria_location_72);
        putPendingIntent(bundle);
        return bundle;
    }

    /**
     * Unlike buildCardBundle, this placeholder writes no needRecycle or card TYPE key. It fills
     * every text field with the weather_default_unit string and always uses the cloudy info icon.
     */
    private Bundle buildDefaultCardBundle() {
        Bundle bundle = new Bundle();
        // 天气类型卡片icon
        Drawable mCardIconDrawable = CarApplication.getAppContext()
                        .getDrawable(R.drawable.ic_gn_weather_card);
        bundle.putParcelable("cardIcon",
                DrawableUtil.drawableToBitmap(
                        CommonUtil.getOptimizedDrawable(mCardIconDrawable)
                                .orElse(mCardIconDrawable)));
        // 小卡片title 为天气
        bundle.putString("cardTitle",
                CarApplication.getAppContext().getResources()
                        .getString(R.string.small_weather_card_title));
        bundle.putInt("infoImageStyle", 0);
        bundle.putParcelable("infoImage",
                DrawableUtil.drawableToBitmap(
                        CarApplication.getAppContext().getDrawable(R.drawable.ic_weather_india_cloudy)));
        bundle.putInt("infoImageId", R.drawable.ic_weather_india_cloudy);
        String optimalTemperature = CarApplication.getAppContext()
                .getString(R.string.weather_default_unit);
        bundle.putString("mainText",
                optimalTemperature + "\u2103");
        bundle.putString("currentTemperature",
                optimalTemperature + "\u2103");
        // Keeps the two-line layout of the real card: a first line, the line separator, then a
        // second line.
        bundle.putString("subText",
                optimalTemperature + System.lineSeparator() + optimalTemperature);
        bundle.putString("location", optimalTemperature);
        bundle.putString("maxMinTemperature",
                optimalTemperature);
        bundle.putString("warningText", optimalTemperature);
        bundle.putInt("backgroundStyle", 2);
        // putLocationInfo rewrites location with the same default string, because the bean is null
        // here. It also adds optText: the no-network message when offline, otherwise "[img] "
        // followed by the default string.
        putLocationInfo(bundle);
        bundle.putInt("locationIcon", R.drawable.ic_draleria_location_72);
        putPendingIntent(bundle);
        return bundle;
    }

    private void putLocationInfo(Bundle bundle) {
        // Used as the location whenever there is no network or no bean.
        String defaultData = CarApplication.getAppContext().getString(R.string.weather_default_unit);
        // Without network only optText and location are written, and the method returns before any
        // location icon arrays are added.
        if (!CommonFeatureProxy.getInstance()
                .isNetworkAvailable(CarApplication.getAppContext())) {
            bundle.putString("optText", CarApplication.getAppContext()
                    .getResources().getString(R.string.weather_no_network));
            bundle.putString("location", defaultData);
            return;
        }
        String locationName = defaultData;
        if (weatherDataBean != null) {
            String cityName = weatherDataBean.getCnCityName();
            String enCityName = weatherDataBean.getEnCityName();
            // A language ending in "zh" selects the Chinese city name and any other language
            // selects the English name; an empty name becomes "--".
            if (Locale.getDefault().getLanguage().endsWith("zh")) {
                locationName =
                        TextUtils.isEmpty(cityName) ? "--" : cityName;
            } else {
                locationName =
                        !TextUtils.isEmpty(enCityName) ? enCityName
                                : "--";
            }
        } else {
            DraleRiaLog.warn(":WeatherClientCardData ", "getSubTextTitle mWeatherDataBean is null");
        }
        // optText is paired with the one-element icon arrays written below.
        bundle.putString("optText", "[img] " + locationName);
        bundle.putString("location", locationName);
        // 根据定位是否可用选择定位图标
        boolean isLocationServiceEnabled = LocationManagerUtil.getInstance().isGpsOrNetworkEnabled();
        // The enabled location icon is chosen when GPS or network location is on, the disabled one
        // otherwise; the same choice drives both the resource-id array and the bitmap array.
        int[] locationImages =
                isLocationServiceEnabled ? new int[]{R.drawable.ic_draleria_location_72}
                        : new int[]{R.drawable.ic_weather_location_disabled};
        bundle.putIntArray("optTextImagesId", locationImages);
        bundle.putParcelableArray("optTextImages",
                !isLocationServiceEnabled ? createTintedIconArray(
                        R.drawable.ic_weather_location_disabled)
                        : createTintedIconArray(R.drawable.ic_draleria_location_72));
    }

    private Parcelable[] createTintedIconArray(int resourceId) {
        // The tint is black unless the theme is in dark mode, which uses the theme tint color;
        // SRC_IN keeps the icon's shape and fills it with that color.
        int color = Color.BLACK;
        if (ThemeConfigManager.getInstance().isDarkMode()) {
            color = CarApplication.getAppContext().getColor(R.color.color_weather_tint_color);
        }
        Context context = CarApplication.getAppContext();
        Drawable drawable = context.getDrawable(resourceId);
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap bitmap = DrawableUtil.drawableToBitmap(drawable);
        // An empty array is returned when the bitmap conversion yields null, so readers of
        // optTextImages can receive zero images.
        return bitmap != null ? new Parcelable[]{bitmap} : new Parcelable[]{};
    }

    /**
     * 获取weather icon
     *
     * @return 图标资源文件
     */
    private int getWeatherIconId() {
        int weatherIconRes;
        // A missing bean or weather id 999 falls back to the cloudy icon.
        if (weatherDataBean == null || weatherDataBean.getCnWeatherId() == 999) {
            DraleRiaLog.warn(":WeatherClientCardData ",
                    "mWeatherLittleCardBean is null or weatherid invalid");
            return R.drawable.ic_weather_india_cloudy;
        }
        int weatherId = weatherDataBean.getCnWeatherId();
        // Starts from the WeatherDisplayUtils icon for the id, then switches ids 1 and 0 to their
        // night variants outside daytime.
        weatherIconRes = WeatherDisplayUtils.getFallbackIconRes(weatherDataBean.getCnWeatherId());
        boolean isNight = !isDaytime();
        if (weatherId == 1 && isNight) {
            weatherIconRes = R.drawable.ic_gn_weather_sunny_night_card;
        } else if (weatherId == 0 && isNight) {
            weatherIconRes = R.drawable.ic_gn_weather_partly_cloudy_night_card;
        }
        return weatherIconRes;
    }

    /**
     * 存放预警信息
     *
     * @param bundle Bundle
     * @param optimalMinTemperature optimalMinTemperature
     */
    private void putWarningInfo(Bundle bundle, String optimalMinTemperature) {
        // Without a bean nothing is written, so subText and warningText stay unset.
        if (weatherDataBean == null) {
            DraleRiaLog.warn(":WeatherClientCardData ", "getSubTextTitle mWeatherDataBean is null");
            return;
        }
        int type = R.string.weather_type_unknown;
        int level;
        // With an active warning, both format arguments come from the warning type and warning
        // level. Otherwise the type stays weather_type_unknown and the level comes from the AQI
        // value.
        if (weatherDataBean.isHasWarning()) {
            type = WeatherDisplayUtils.getWeatherBgRes(weatherDataBean.getWarningType());
            level = WeatherDisplayUtils.getAirQualityIconRes(weatherDataBean.getWarningLevel());
        }
        else {
            level = WeatherDisplayUtils.getLevelStringRes(weatherDataBean.getAqiValue());
        }
        // warningLevel is written from the bean even when there is no warning.
        bundle.putInt("warningLevel", weatherDataBean.getWarningLevel());
        // type and level are both resource ids; getStringRes turns each into text before
        // formatting.
        String warning = CarApplication.getAppContext().getResources()
                .getString(R.string.weather_warning_format, getStringRes(type),
                        getStringRes(level));
        bundle.putString("subText",
                warning + System.lineSeparator() + optimalMinTemperature);
        bundle.putString("warningText", warning);
    }

    private boolean isDaytime() {
        long sunSet = weatherDataBean.getSunSet();
        long sunRise = weatherDataBean.getSunRise();
        long currentTime = System.currentTimeMillis();
        // Daytime holds only strictly between sunrise and sunset, measured against
        // System.currentTimeMillis, so getSunRise and getSunSet are read as epoch milliseconds;
        // the exact sunset instant counts as night.
        return currentTime > sunRise && currentTime < sunSet;
    }

    private void putPendingIntent(Bundle bundle) {
        // Without a car display context no pendingIntent key is added.
        Context context = CarDisplayUtils.getCarDisplayContext().orElse(null);
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WeatherDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The value stored under pendingIntent is an explicit Intent for WeatherDetailActivity
        // that carries FLAG_ACTIVITY_NEW_TASK.
        bundle.putParcelable("pendingIntent", intent);
    }

    private Parcelable createInfoImage() {
        int weatherIconRes = getWeatherIconId();
        return DrawableUtil.drawableToBitmap(
                CarApplication.getAppContext().getDrawable(weatherIconRes));
    }

    private String getStringRes(int resourceId) {
        return CarApplication.getAppContext().getResources().getString(resourceId);
    }

    /**
     * 生成卡片bundle
     *
     * @return Bundle
     */
    public Bundle buildBundle() {
        // 有天气数据时创建天气卡片
        if (weatherDataBean != null) {
            // The choice is made on each call, so setting the bean to null later switches back to
            // the placeholder.
            return buildCardBundle();
        }
        // 创建本地默认天气卡片
        return buildDefaultCardBundle();
    }

    /**
     * Replaces the bean used by later buildBundle calls; null is accepted and selects the
     * placeholder card.
     */
    public void setWeatherData(WeatherDataBean weatherDataBean) {
        this.weatherDataBean = weatherDataBean;
    }
}
