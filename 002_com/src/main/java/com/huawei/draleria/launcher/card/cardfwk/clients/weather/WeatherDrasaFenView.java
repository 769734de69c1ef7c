/*
 * Shows the weather card: the current temperature with a raised degree sign, a status icon, the
 * location name and icon, a max/min line and a warning line that mixes text and icons. initLayout
 * looks up the views and, in the wide layout only, enlarges icons, paddings and text sizes.
 * updateViews then reads the card bundle built by the weather data client and fills each view. The
 * degree-sign size chosen in initLayout is reused on every later update.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import app.drasafen.DrasaFenUtil;

import app.util3.BundleUtils2;

/**
 * Weather card view implementation.
 */
public class WeatherDrasaFenView extends BaseNewDrasaFenView {
    private HwTextView temperatureView;
    private HwTextView locationView;
    private HwTextView maxMinView;
    private HwTextView warningView;
    private HwImageView weatherIconView;
    private HwImageView locationIconView;
    /**
     * Pixel size used for the degree-sign span. It is set in initLayout from the wide or compact
     * dimension.
     */
    private int temperatureTextSize;

    /**
     * Populate warning text and icons on the warning view.
     */
    private void setWarningTextView(Bundle params) {
        if (warningView == null) {
            return;
        }
        // The wide layout gets its own warning background; both layouts use the primary colour for
        // the warning text.
        int drawableId = isWideLayout() ? R.drawable.card_weather_warning_wide
                : R.drawable.card_weather_warning;
        warningView.setBackground(appContext.getDrawable(drawableId));
        warningView.setTextColor(appContext.getColor(R.color.emui_primary));
        String text = BundleUtils2.getString(params, "warningText");
        // The image loader supplies the icons from the id key and the "warningIcons" key. They are
        // then placed inline with the text at the view's line height.
        Bitmap[] bitmaps = imageLoader.getBitmaps(
                params, "buttonTextImagesId", "warningIcons");
        warningView.setText(DrasaFenUtil.buildSpannableWithImages(
                text, bitmaps, warningView.getLineHeight(), 191));
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        temperatureView = findViewById(R.id.card_temperature);
        locationView = findViewById(R.id.card_city);
        locationIconView = findViewById(R.id.city_icon);
        maxMinView = findViewById(R.id.card_max_min_temp);
        warningView = findViewById(R.id.card_warning);
        weatherIconView = findViewById(R.id.status_icon);
        // Set before the wide-layout check, so compact cards also get a degree-sign size.
        temperatureTextSize = getResources().getDimensionPixelSize(
                isWideLayout() ? R.dimen.card_weather_temperature_text_size_wide
                        : R.dimen.card_weather_temperature_text_size_compact);
        // Compact cards keep the sizes from the layout XML; everything below applies to the wide
        // layout only.
        if (!isWideLayout()) {
            return;
        }
        int iconSize = getResources().getDimensionPixelSize(R.dimen.card_weather_wide_status_icon_size);
        // The status icon is made a square of the wide icon size, and the changed params are set
        // back on the view.
        ViewGroup.LayoutParams statusParams = weatherIconView.getLayoutParams();
        statusParams.width = iconSize;
        statusParams.height = iconSize;
        weatherIconView.setLayoutParams(statusParams);
        ViewGroup.LayoutParams cityIconParams = locationIconView.getLayoutParams();
        // The city icon is also squared, with its width reused as its height.
        cityIconParams.width = getResources().getDimensionPixelOffset(R.dimen.card_weather_wide_city_icon_size);
        cityIconParams.height = cityIconParams.width;
        // The same padding goes above and below the max/min line, and its left and right padding
        // are kept.
        int maxMinPadding = getResources().getDimensionPixelOffset(R.dimen.card_weather_wide_max_min_padding);
        maxMinView.setPadding(maxMinView.getPaddingLeft(), maxMinPadding,
                maxMinView.getPaddingRight(), maxMinPadding);
        temperatureView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.card_weather_wide_temperature_text_size));
        locationView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.card_text_size_small_wide));
        maxMinView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.card_text_size_small_wide));
        int warningHeight = getResources().getDimensionPixelOffset(R.dimen.card_weather_wide_warning_height);
        ViewGroup.LayoutParams warningParams = warningView.getLayoutParams();
        warningParams.height = warningHeight;
        warningView.setLayoutParams(warningParams);
        warningView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.card_text_size_big_wide));
    }

    @Override
    protected void updateViews(Bundle params, boolean isRenew) {
        super.updateViews(params, isRenew);
        Bundle cardBundle = getCardBundle();
        // Returns when the bundle is empty or the temperature, location or location-icon view is
        // missing.
        if (BundleUtils2.isEmpty(cardBundle)
                || temperatureView == null
                || locationView == null
                || locationIconView == null) {
            return;
        }

        String temperature = BundleUtils2.getString(cardBundle, "currentTemperature");
        // For "23℃", markIndex is 2 and both spans cover [2, 3). Only the sign is raised and
        // resized to temperatureTextSize; the digits keep the view's text size.
        if (temperature.contains("℃")) {
            int markIndex = temperature.indexOf("℃");
            SpannableString spannable = new SpannableString(temperature);
            spannable.setSpan(new SuperscriptSpan(), markIndex, markIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new AbsoluteSizeSpan(temperatureTextSize), markIndex, markIndex + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            temperatureView.setText(spannable);
        } else {
            temperatureView.setText(temperature);
        }
        temperatureView.setTextColor(appContext.getColor(R.color.emui_color_text_primary));

        Bitmap statusIcon = imageLoader.getStatusBitmap(cardBundle);
        // A missing status bitmap leaves the previous icon shown.
        if (statusIcon != null) {
            weatherIconView.setImageBitmap(statusIcon);
        }
        locationView.setText(BundleUtils2.getString(cardBundle, "location"));
        locationView.setTextColor(appContext.getColor(R.color.emui_color_text_primary));
        int locationIconId = BundleUtils2.getInt(cardBundle, "locationIcon");
        // Only a positive resource id is applied; 0 or a negative value leaves the current
        // drawable.
        if (locationIconId > 0) {
            locationIconView.setImageDrawable(appContext.getDrawable(locationIconId));
        }

        // This is looked up by the same id as maxMinView, so it is the view whose padding and size
        // initLayout adjusted.
        HwTextView weatherInfo = findViewById(R.id.card_max_min_temp);
        weatherInfo.setText(BundleUtils2.getString(cardBundle, "maxMinTemperature"));
        weatherInfo.setTextColor(appContext.getColor(R.color.emui_color_text_secondary));
        // The warning line is rebuilt on every update from the card bundle, not the incoming
        // params.
        setWarningTextView(cardBundle);
    }

    public WeatherDrasaFenView(@NonNull Context context,
            AbstractDrasaFenDataClient client, DefaultCardLayoutAttr layoutAttrs) {
        super(context, client, layoutAttrs);
    }

    @Override
    protected int getLayoutResId() {
        // Both widths inflate the same layout; the wide sizes are applied in code by initLayout.
        return R.layout.card_weather_layout;
    }
}
