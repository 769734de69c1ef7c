/*
 * Builds and fills a vertical panel for today's weather, with a row of labelled parameters (wash
 * car, UV, humidity, wind level, wind direction) and a row of upcoming hourly forecasts.
 * initLayoutParams inflates the panel, and if WeatherPageManager already holds weather data,
 * bindLayouts finds the two containers, inflates count items into each and fills them. Later
 * bindData rewrites the text of those existing items without inflating them again, and only while
 * the view is attached to a window. Items start INVISIBLE and become VISIBLE only when data is
 * written into them, so unfilled slots keep their space but show nothing.
 */
package com.huawei.draleria.externalapps.weather.ui.layout.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.router.UiHelper;

import com.huawei.draleria.externalapps.weather.bean.WeatherDataBean;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.HourlysBean;
import com.huawei.draleria.externalapps.weather.WeatherPageManager;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;
import com.huawei.updatesdk.R;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.weather2.WeatherDisplayUtils;
import com.huawei.hicar.common.CommonUtil;

/**
 * Layout showing today's weather parameters and the hourly forecast.
 *
 */
public class TodayWeatherLayout extends BaseWeatherLayout {
    private static final String TAG = ":TodayWeather ";

    /**
     * Holds the parameter items and stays null unless bindLayouts ran, which needs weather data to
     * be present during initLayoutParams, so every fill and set method checks it first.
     */
    private ViewGroup paramsContainer;

    private ViewGroup hourContainer;

    public TodayWeatherLayout(Context context) {
        this(context, null);
    }

    public TodayWeatherLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TodayWeatherLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public TodayWeatherLayout(Context context, int screenWidth, int screenHeight, float density) {
        super(context, screenWidth, screenHeight, density);
    }

    /**
     * Maps a slot index to its label string (0 wash car, 1 UV, 2 humidity, 3 wind level, 4 wind
     * direction); any other index, such as 5 when count is larger than five, falls back to
     * weather_error_def.
     */
    private String getParamLabel(int index) {
        int resId = R.string.weather_error_def;
        switch (index) {
            case 0:
                resId = R.string.weather_washcar;
                break;
            case 1:
                resId = R.string.weather_ultraviolet;
                break;
            case 2:
                resId = R.string.weather_content_humidity;
                break;
            case 3:
                resId = R.string.weather_windlevel;
                break;
            case 4:
                resId = R.string.weather_wind_dir;
                break;
            default:
                break;
        }
        return getResources().getString(resId);
    }

    /**
     * Returns the value text for a slot in the same index order as getParamLabel, so each item's
     * label and value match; a null bean or an unknown index gives weather_error_def.
     */
    private String getParamValue(WeatherDataBean weather, int index) {
        if (weather == null) {
            return getResources().getString(R.string.weather_error_def);
        }
        switch (index) {
            case 0:
                // wash car
                return getResources().getString(
                        WeatherDisplayUtils.getWindIconRes(weather.getWashCarLevel()));

            case 1:
                // UV
                return getResources().getString(
                        WeatherDisplayUtils.getConditionIconRes(weather.getUltravioletLevel()));

            case 2:
                // humidity
                String humidity = weather.getHumidity();
                // An empty humidity still goes through the humidity_value format, so the "--"
                // placeholder is shown with the same formatting as a real reading.
                if (TextUtils.isEmpty(humidity)) {
                    humidity = "--";
                }
                return String.format(Locale.ROOT, getResources()
                        .getString(R.string.humidity_value), humidity);

            case 3:
                // wind level

                if (weather.getWindLevel() == -1) {
                    return "--";
                }
                if (weather.getWindLevel() == 0) {
                    return getResources().getString(R.string.weather_wind_level);
                }
                return String.format(Locale.ROOT, getResources().getString(
                        R.string.weather_level), weather.getWindLevel());

            case 4:
                // wind direction
                return getResources().getString(
                        WeatherDisplayUtils.getStringKeyRes(weather.getWindDir()));

            default:
                break;
        }
        return getResources().getString(R.string.weather_error_def);
    }

    /**
     * Rebuilds the parameter row from scratch: removeAllViews comes first so repeated calls do not
     * stack duplicate items. It then inflates count items, sizes the label and content to one line
     * of body2 font height, collects the labels for shared sizing, and hands off to
     * setWeatherParamsData to write the values.
     */
    private void fillParamsLayout(WeatherDataBean weatherData) {
        if (this.paramsContainer == null) {
            DraleRiaLog.warn(TAG, "error params layout");
            return;
        }
        this.paramsContainer.removeAllViews();
        int minHeight = UiHelper.getFontHeight(body2TextSize);
        List<HwTextView> labelViewList = new ArrayList<HwTextView>(10);
        for (int i = 0; i < count; i++) {
            View paramItemLayout = LayoutInflater.from(getContext()).inflate(
                    R.layout.weather_param_item, null);
            // Stays hidden but keeps its space until setWeatherParamsData writes a value and makes
            // it visible.
            paramItemLayout.setVisibility(View.INVISIBLE);

            HwTextView labelTextView = (HwTextView) paramItemLayout
                    .findViewById(R.id.param_label_text);
            UiHelper.setHeightAndVerticalMargins(labelTextView, 0, 0, minHeight);
            setNormalAutoTextSize(labelTextView);
            labelTextView.setText(getParamLabel(i));
            HwTextView contentTextView = (HwTextView) paramItemLayout
                    .findViewById(R.id.param_content_text);
            setNormalAutoTextSize(contentTextView);
            contentTextView.setMinimumHeight(minHeight);
            UiHelper.setHeightAndVerticalMargins(contentTextView, horizontalPadding, tripleSpacing,
                    minHeight);

            this.paramsContainer.addView(paramItemLayout, layoutParams);
            labelViewList.add(labelTextView);
        }
        setWeatherTextArrayTxtSize(labelViewList);
        setWeatherParamsData(weatherData);
    }

    /**
     * Rebuilds the hourly row the same way: it clears the container, inflates count hidden hour
     * items with a sized icon and text, then lets setHourWeatherData reveal only the slots it
     * fills.
     */
    private void fillHourLayout(WeatherDataBean weatherData) {
        if (this.hourContainer == null) {
            DraleRiaLog.warn(TAG, "error hour layout");
            return;
        }
        this.hourContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            View hourLayout = LayoutInflater.from(getContext()).inflate(
                    R.layout.weather_hour_item, null);
            hourLayout.setVisibility(View.INVISIBLE);
            UiHelper.setHeightAndVerticalMargins(
                    hourLayout.findViewById(R.id.hour_weather_icon),
                    hourIconMargin,
                    tripleSpacing, hourIconSize);

            TextView hourTextView = (TextView) hourLayout.findViewById(R.id.hour_text);
            UiHelper.setVerticalMargins(hourTextView,
                    tripleSpacing, 0);

            TextView hourTempTextView = (TextView) hourLayout.findViewById(R.id.hour_temp_text);
            hourTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, body2TextSize);
            hourTempTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, body2TextSize);
            this.hourContainer.addView(hourLayout, layoutParams);
        }
        setHourWeatherData(weatherData);
    }

    /**
     * Writes future hours into the hour items in list order and skips null entries and hours
     * already past. index counts only the hours actually shown, so slot k gets the k-th future
     * hour. For example, with count 5 and hours past, past, +1h through +6h, slots 0 to 4 get +1h
     * to +5h and the loop stops when index reaches 5. If there are fewer future hours than slots,
     * the remaining items stay invisible.
     */
    private void setHourWeatherData(WeatherDataBean weatherData) {
        if (hourContainer == null) {
            DraleRiaLog.warn(TAG, "can not to set in hour layout");
            return;
        }
        List<HourlysBean.HourlyWeathersBean> hourlyWeathers = weatherData.getHourlyWeathers();
        if (CommonUtil.isCollectionEmpty(hourlyWeathers)) {
            DraleRiaLog.warn(TAG, "not hour weather data");
            return;
        }
        int index = 0;
        for (HourlysBean.HourlyWeathersBean hour : hourlyWeathers) {
            if (hour == null) {
                continue;
            }
            long time = hour.getDate();
            // The current time is read on every pass, and hour dates are compared to it as epoch
            // milliseconds.
            if (System.currentTimeMillis() > time) {
                continue;
            }
            View hourView = hourContainer.getChildAt(index);
            // Stops at the first missing slot, so hours after it are not written.
            if (hourView == null) {
                DraleRiaLog.warn(TAG, "not child view in hours layout");
                return;
            }
            hourView.setVisibility(View.VISIBLE);
            TextView timeText = (TextView) hourView.findViewById(R.id.hour_text);
            TextView tempText = (TextView) hourView.findViewById(R.id.hour_temp_text);
            ImageView iconImage = (ImageView) hourView.findViewById(R.id.hour_weather_icon);
            timeText.setText(WeatherDisplayUtils.formatHourMinute(time));
            tempText.setText(
                    String.format(Locale.ROOT, getResources().getString(R.string.weather_temp),
                            hour.getTemp()));
            // Chooses the day or night icon for the hour's condition, based on whether that hour's
            // date falls at night for this weather data.
            int iconres = WeatherDisplayUtils.getIconResByDayNight(hour.getCnWeatherId(),
                    WeatherDisplayUtils.isNightAt(weatherData, hour.getDate()));
            iconImage.setImageResource(iconres);
            index++;
            if (index == count) {
                break;
            }
        }
    }

    /**
     * Writes a value into each of the count items and makes it visible. It stops at the first
     * missing child, leaving later items unchanged, and then sizes all the written content views
     * together.
     */
    private void setWeatherParamsData(WeatherDataBean weatherData) {
        if (paramsContainer == null) {
            DraleRiaLog.warn(TAG, "can not to set in today layout");
            return;
        }
        List<HwTextView> contentViewList = new ArrayList<HwTextView>(10);
        for (int i = 0; i < count; i++) {
            View paramLayout = paramsContainer.getChildAt(i);
            if (paramLayout == null) {
                DraleRiaLog.warn(TAG, "not child view in today layout");
                return;
            }
            paramLayout.setVisibility(View.VISIBLE);
            HwTextView contentTextView = (HwTextView) paramLayout
                    .findViewById(R.id.param_content_text);
            String value = getParamValue(weatherData, i);
            // Keeps any item from being left blank when a value comes back empty.
            if (TextUtils.isEmpty(value)) {
                value = getResources()
                        .getString(R.string.weather_error_def);
            }
            contentTextView.setText(value);
            contentViewList.add(contentTextView);
        }
        setWeatherTextArrayTxtSize(contentViewList);
    }

    /**
     * Both containers must be looked up in the inflated panel before the fills run, because each
     * fill method returns early when its container is null.
     */
    private void bindLayouts(WeatherDataBean weatherData) {
        this.paramsContainer = (ViewGroup) findViewById(R.id.param_container);
        this.hourContainer = (ViewGroup) findViewById(R.id.param_hour_container);
        fillParamsLayout(weatherData);
        fillHourLayout(weatherData);
    }

    /**
     * Makes the panel a focusable vertical view that fills its parent and inflates the item
     * container layout into it. Data is bound only if the page manager already has weather data;
     * otherwise both containers stay null and later bindData calls return without writing.
     */
    @Override
    protected void initLayoutParams() {
        super.initLayoutParams();
        setFocusable(true);
        setFocusedByDefault(true);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(getContext()).inflate(R.layout.weather_param_item_layout, this);
        View divider = findViewById(R.id.divider);
        // Insets the divider by the same spacing on the left and right.
        UiHelper.setHorizontalMargins(divider, quadrupleSpacing, quadrupleSpacing);
        WeatherPageManager.getInstance().getWeatherData()
                .ifPresent(weatherData -> bindLayouts(weatherData));
    }

    /**
     * Updates the values in place without inflating items again. The call is skipped while the
     * view is detached, so data delivered before attachment is not written by it.
     */
    @Override
    public void bindData(WeatherDataBean weather) {
        if (weather == null) {
            DraleRiaLog.warn(TAG, "not weather data");
            return;
        }
        if (isAttachedToWindow()) {
            setWeatherParamsData(weather);
            setHourWeatherData(weather);
        }
    }
}
