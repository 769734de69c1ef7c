/*
 * Shows the current weather: the temperature with a superscript degree unit, the high/low range, a
 * description, an icon, the air-quality level and a PM2.5 value. setupLayout must run first. It
 * inflates a vertical or horizontal layout into this view, finds the child views and works out
 * scaled sizes, then setViewParams sizes the views and applies the margins for that layout.
 * setWeatherData then fills in the texts. It also posts follow-up passes that copy the
 * description's fitted size onto the range text, and the air-quality value's fitted size onto the
 * labels and the PM2.5 value.
 */
package com.huawei.draleria.externalapps.weather.ui.layout.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;

import app.router.UiHelper;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.weather.bean.WeatherDataBean;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import app.util3.DraleRiaLog;

import java.util.Locale;

import app.weather2.WeatherDisplayUtils;

import app.display6.CarDisplayUtils;

/**
 * 实时天气数据的主视图
 */
public class CurrentWeatherDataLayout extends LinearLayout {
    /**
     * Set by setupLayout before any dimension is read; the constructors leave it at 1.0.
     */
    private float scale = 1.0f;

    private TextView temperatureView;

    private TextView rangeView;

    private HwTextView weatherDescView;

    private HwTextView aqiView;

    private HwTextView pm25View;

    private HwTextView airLabelView;

    private HwTextView pmLabelView;

    private ImageView weatherIconView;

    /**
     * Pixel size applied to the degree part of the temperature string.
     */
    private int temperatureSpanSize;

    private int spacing;

    private float body2TextSize;

    private float body3TextSize;

    public CurrentWeatherDataLayout(Context context) {
        this(context, null);
    }

    public CurrentWeatherDataLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurrentWeatherDataLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CurrentWeatherDataLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private int getDimenPixel(@DimenRes int dimenRes) {
        return (int) getDimenFloat(dimenRes);
    }

    private float getDimenFloat(@DimenRes int dimenRes) {
        return CarDisplayUtils.getScaledDimension(getContext(), scale, dimenRes);
    }

    /**
     * Returns the gap for the top spacer in the horizontal layout. It grows with the content
     * height above the card minimum and is capped at four base gaps.
     */
    private int computeMaxWidth(Context context, float scale) {
        if (context == null) {
            DraleRiaLog.warn(":CurrentWeatherDataLayout ", "context is null");
            return 0;
        }
        int baseGap = getDimenPixel(R.dimen.spacing_dynamic_square);
        // Landscape screens and scales below 1.0 keep the base gap unchanged.
        if (CarDisplayUtils.isLandscape() || Float.compare(scale, 1.0f) < 0) {
            return baseGap;
        }
        int limit = context.getResources().getDimensionPixelSize(R.dimen.card_min_width_height);
        // A zero minimum would make the ratio below divide by zero, so the base gap is used
        // instead.
        if (limit == 0) {
            return baseGap;
        }
        // 上限为4倍间距
        int maxWidth = 4 * baseGap;
        // Example with base gap 10, minimum 400 and content height 600: (200 / 400) * 20 * 3 + 10
        // = 40, equal to the cap; a height of 800 gives 70, which is capped to 40.
        int margin = (int) ((CarDisplayUtils.getContentHeight(context) - limit) / (float) limit * (baseGap * 2)
                * 3.0f + baseGap);
        return margin <= maxWidth ? margin : maxWidth;
    }

    private void refreshWeatherDescSize() {
        // Passing null text keeps the range text and only copies the description's current,
        // possibly auto-fitted, size onto it.
        updateTextAndSize(rangeView, null, weatherDescView.getTextSize());
    }

    private void refreshDetailTextSizes() {
        // The labels and the PM2.5 value take the air-quality value's size, so the detail row
        // reads at one size.
        updateTextAndSize(airLabelView, null, aqiView.getTextSize());
        updateTextAndSize(pmLabelView, null, aqiView.getTextSize());
        updateTextAndSize(pm25View, null, aqiView.getTextSize());
    }

    private void applyVerticalLayout() {
        View emptyView1 = findViewById(R.id.empty_view1);
        // Spacers are sized to one line of body2 and body3 text, so the rows line up with the text
        // height.
        int fm0Height = UiHelper.getFontHeight(body2TextSize);
        int fm1Height = UiHelper.getFontHeight(body3TextSize);
        UiHelper.setHeightAndVerticalMargins(emptyView1, spacing, spacing, fm0Height);
        UiHelper.setHeightAndVerticalMargins(findViewById(R.id.empty_view2), 0, 0, fm1Height);
        findViewById(R.id.weather_detail).setPadding(0, spacing / 2, 0, 0);
        int doubleSpacing = 2 * spacing;
        UiHelper.setSizeAndHorizontalMargins(findViewById(R.id.top_margin_anchor),
                getDimenPixel(R.dimen.non_cast_top_margin_anchor_width),
                getDimenPixel(R.dimen.non_cast_top_margin_anchor_height), doubleSpacing, doubleSpacing);
    }

    private void applyHorizontalLayout() {
        int sideMargin = 2 * spacing;
        int maxWidth = computeMaxWidth(getContext(), scale);
        // The computed gap is applied as a vertical margin of the top spacer.
        UiHelper.setVerticalMargins(findViewById(R.id.top_margin), 0, maxWidth);
        UiHelper.setHorizontalMargins(findViewById(R.id.weather_text_detail_layout), sideMargin, spacing);
        View view = findViewById(R.id.empty_view1);
        int height = UiHelper.getFontHeight(body2TextSize);
        UiHelper.setHeightAndVerticalMargins(view, spacing, 0, height);
        UiHelper.setHorizontalMargins(rangeView, 0, sideMargin);
    }

    private void updateTextAndSize(TextView textView, String text, float textSize) {
        if (textView == null) {
            return;
        }
        // An empty or null text leaves the current text, and a size of exactly 0 leaves the
        // current size, so callers can change just one of them.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
        if (Float.compare(textSize, 0f) != 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * Needs the views found in setupLayout; it also looks up the two label views, which
     * refreshDetailTextSizes needs later.
     */
    private void setViewParams(boolean isVertical) {
        temperatureView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenFloat(R.dimen.weather_view_temperature));
        UiHelper.setSize(weatherIconView, 0, getDimenPixel(R.dimen.weather_type_size));
        rangeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, body2TextSize);
        weatherDescView.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, body2TextSize);
        int autoTextMinSize = getDimenPixel(R.dimen.hos_text_size_caption);
        weatherDescView.setAutoTextInfo(autoTextMinSize, 1, 0);
        weatherDescView.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, body2TextSize);
        airLabelView = findViewById(R.id.op_air_text_view);
        pmLabelView = findViewById(R.id.op_pm_text_view);
        airLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, body3TextSize);
        aqiView.setTextSize(TypedValue.COMPLEX_UNIT_PX, body3TextSize);
        pmLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, body3TextSize);
        pm25View.setTextSize(TypedValue.COMPLEX_UNIT_PX, body3TextSize);
        UiHelper.setHorizontalMargins(findViewById(R.id.assist_padding), 0, spacing * 2);
        aqiView.setAutoTextInfo(autoTextMinSize, 1, 0);
        aqiView.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, body3TextSize);
        if (isVertical) {
            applyVerticalLayout();
        } else {
            applyHorizontalLayout();
        }
    }

    /**
     * 设置视图布局
     *
     * @param dimenScale 尺寸比例
     * @param isVertical 是否是垂直布局
     */
    public void setupLayout(float dimenScale, boolean isVertical) {
        // scale is stored first because every dimension lookup below reads it.
        this.scale = dimenScale;
        if (isVertical) {
            // Inflating with this as the root adds the chosen layout's views as children. The
            // gravity then places them: at the start and centred vertically in the vertical
            // variant, and centred in the other.
            LayoutInflater.from(getContext()).inflate(R.layout.current_weather_detail_data_vertical_layout, this);
            setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.current_weather_detail_data_layout, this);
            setGravity(Gravity.CENTER);
        }
        temperatureView = findViewById(R.id.temperature_id);
        rangeView = findViewById(R.id.temperature_range_id);
        weatherDescView = findViewById(R.id.weather_op_text_id);
        aqiView = findViewById(R.id.op_air_number_text_view);
        pm25View = findViewById(R.id.op_pm_number_text_view);
        weatherIconView = findViewById(R.id.weather_type_id);
        temperatureSpanSize = getDimenPixel(R.dimen.weather_view_temperature_single_size);
        spacing = getDimenPixel(R.dimen.common_small_text_margin);
        body2TextSize = getDimenFloat(R.dimen.emui_text_size_body2);
        body3TextSize = getDimenFloat(R.dimen.emui_text_size_body3);
        // Runs after the sizes above are computed, since it reads spacing, body2TextSize and
        // body3TextSize.
        setViewParams(isVertical);
    }

    /**
     * 填充实时天气数据
     *
     * @param weatherBean 天气数据
     */
    public void setWeatherData(WeatherDataBean weatherBean) {
        // A null bean leaves every view as it was.
        if (weatherBean == null) {
            return;
        }
        if (temperatureView != null) {
            int temp = weatherBean.getTemperature();
            // A temperature of 999 is shown as "--".
            String tempString = temp == 999 ? "--" : String.valueOf(temp);
            String appendString = tempString + getResources().getString(R.string.degrees);
            // 创建包含上标的字符串
            SpannableString spannableString = new SpannableString(appendString);
            // Both spans start at the length of the number, so only the degree unit is raised and
            // resized; e.g. for 25 they cover from index 2 to the end.
            spannableString.setSpan(new SuperscriptSpan(), tempString.length(), appendString.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(temperatureSpanSize), tempString.length(),
                    appendString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            temperatureView.setText(spannableString);
        }
        int maxTemp = weatherBean.getMaxTem();
        String maxTemString = maxTemp == 999 ? "--" : String.valueOf(maxTemp);
        int minTemp = weatherBean.getMinTem();
        String minTemString = minTemp == 999 ? "--" : String.valueOf(minTemp);
        // Positional placeholders add no padding, e.g. 30 and 20 give "30℃/20℃".
        updateTextAndSize(rangeView, String.format(Locale.ENGLISH, "%1$s℃/%2$s℃", maxTemString, minTemString), 0f);

        // The air-quality value is mapped to a level string resource rather than shown as a
        // number.
        String airQuality = getResources().getString(WeatherDisplayUtils.getLevelStringRes(weatherBean.getAqiValue()));
        updateTextAndSize(aqiView, airQuality, 0f);
        int pmValue = weatherBean.getPm25();
        // A PM2.5 value of -1 is shown as "--".
        String pmString = pmValue == -1 ? "--" : String.valueOf(pmValue);
        updateTextAndSize(pm25View, pmString, 0f);
        int weatherIndex = weatherBean.getCnWeatherId();
        if (weatherDescView != null) {
            weatherDescView.setText(WeatherDisplayUtils.getTextStringRes(weatherIndex));
            // The size copy is posted so it runs after the new description text has had a chance
            // to lay out.
            weatherDescView.post(this::refreshWeatherDescSize);
        }
        if (weatherIconView != null) {
            // The same weather id selects a day or night icon, depending on isNightNow for this
            // bean.
            weatherIconView.setImageResource(WeatherDisplayUtils.getIconResByDayNight(weatherIndex,
                    WeatherDisplayUtils.isNightNow(weatherBean)));
        }
        // aqiView is used without a null check, so setupLayout must have run before this call.
        aqiView.post(this::refreshDetailTextSizes);
    }
}
