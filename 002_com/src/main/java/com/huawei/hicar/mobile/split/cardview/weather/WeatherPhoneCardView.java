/*
 * Renders a phone weather card showing temperature with a superscript degree sign, a city name
 * chosen by locale, a weather icon, a temperature range, a condition line, an air-quality or
 * warning line and a spinning refresh icon. initCardDataPresenter takes the presenter from
 * CardPresenter id 4. onAttachedToWindow then passes this view to presenter.init and renders it,
 * and onDetachedFromWindow passes it to presenter.destroy. A tap on the refresh icon or the card
 * frame starts the spin and calls presenter.clickEvent. The next updateView sets the spin's repeat
 * count to zero, so the spin ends after its current turn and the finishing rotation plays.
 */
package com.huawei.hicar.mobile.split.cardview.weather;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.report.helper.CardOperationReporterHelper;
import com.huawei.hicar.deviceai.R;
import com.huawei.draleria.externalapps.weather.bean.WeatherDataBean;
import com.huawei.draleria.mobile.split.cardview.BasePhoneCardView;
import com.huawei.draleria.mobile.split.cardview.CardPresenter;
import com.huawei.draleria.mobile.split.cardview.IBasePresenter;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import app.util3.DraleRiaLog;

import java.util.Locale;

import app.weather2.WeatherDisplayUtils;

public class WeatherPhoneCardView extends BasePhoneCardView implements View.OnClickListener {
    private static final String TAG = "WeatherPhoneCardView ";
    /**
     * Stays null when id 4 does not hold an IWeatherPresenter; attach, detach, click and
     * updateView all check for null before using it.
     */
    private IWeatherPresenter presenter;
    private HwTextView tvTemperature;
    private HwTextView tvCityName;
    private HwImageView refreshIcon;
    private HwTextView tvTempRange;
    private HwTextView tvWeatherText;
    private HwTextView tvAqi;
    private HwTextView tvWarning;
    /**
     * Rotates the refresh icon in 500 ms turns; it repeats indefinitely until updateView sets its
     * repeat count to 0.
     */
    private ObjectAnimator spinAnimator;
    /**
     * One 500 ms turn with the refresh_interpolator; the AnimatorSet plays it only after
     * spinAnimator ends.
     */
    private ObjectAnimator finishAnimator;

    private HwImageView weatherIcon;
    private AnimatorSet animatorSet;
    /**
     * Pixel size from headlines_small, applied to the degree sign in the temperature text.
     */
    private int iconSize;

    /**
     * Both animators target refreshIcon, so this must run after initViews has looked that view up.
     */
    private void initAnimations() {
        spinAnimator = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0.0f, 360.0f);
        spinAnimator.setDuration(500L);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());

        finishAnimator = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0.0f, 360.0f);
        finishAnimator.setDuration(500L);
        finishAnimator.setRepeatCount(0);
        finishAnimator.setInterpolator(AnimationUtils.loadInterpolator(CarApplication.getAppContext(),
                R.anim.refresh_interpolator));

        animatorSet = new AnimatorSet();
        // With spinAnimator on infinite repeat, finishAnimator cannot start until updateView drops
        // the repeat count to 0.
        animatorSet.play(finishAnimator).after(spinAnimator);
    }

    /**
     * A max or min of 999 shows "--"; otherwise, for example, max 28 and min 19 give "28℃ / 19℃".
     */
    private void setRightTextData(WeatherDataBean dataBean) {
        String tempRange;
        if (dataBean.getMaxTem() == 999 || dataBean.getMinTem() == 999) {
            tempRange = "--";
        } else {
            tempRange = dataBean.getMaxTem() + "\u2103 / " + dataBean.getMinTem() + "\u2103";
        }
        tvTempRange.setText(tempRange);
        // The AQI level string is joined to conj_splitter through the conjunction_text format; it
        // is used in both branches below.
        int qualityStringRes = WeatherDisplayUtils.getLevelStringRes(dataBean.getAqiValue());
        String qualityDescription = CarApplication.getAppContext().getResources().getString(R.string.conjunction_text,
                this.getContext().getString(R.string.conj_splitter),
                this.getContext().getString(qualityStringRes));
        String conditionString = this.getContext()
                .getString(WeatherDisplayUtils.getTextStringRes(dataBean.getCnWeatherId()));
        // With a warning, the AQI text moves onto the condition line and the aqi view is hidden,
        // which frees tvWarning to show the warning type and level.
        if (dataBean.isHasWarning()) {
            tvWeatherText.setText(conditionString + " " + qualityDescription);
            tvAqi.setVisibility(View.GONE);
            tvWarning.setVisibility(View.VISIBLE);
            int warningTypeRes = WeatherDisplayUtils.getWeatherBgRes(dataBean.getWarningType());
            int warningTextRes = WeatherDisplayUtils.getAirQualityIconRes(dataBean.getWarningLevel());
            String warningTxt = CarApplication.getAppContext().getResources().getString(R.string.conjunction_text,
                    this.getContext().getString(warningTypeRes),
                    this.getContext().getString(warningTextRes));
            tvWarning.setText(warningTxt);
            // Returning here keeps the no-warning branch from overwriting the texts and
            // visibilities just set.
            return;
        }
        // Without a warning, the condition and the AQI are shown in separate views and the warning
        // view is hidden.
        tvWeatherText.setText(conditionString);
        tvAqi.setText(qualityDescription);
        tvAqi.setVisibility(View.VISIBLE);
        tvWarning.setVisibility(View.GONE);
    }

    @Override
    protected void initCardDataPresenter() {
        // If id 4 is missing or has a different type, presenter stays null and the card never
        // initialises, renders or reacts to taps.
        IBasePresenter tmpPresenter = CardPresenter.getInstance().getPresenter(4);
        if (!(tmpPresenter instanceof IWeatherPresenter)) {
            DraleRiaLog.warn(TAG, "initCardDataPresenter::Not IWeatherPresenter");
            return;
        }
        presenter = (IWeatherPresenter) tmpPresenter;
    }

    @Override
    protected void initViews() {
        tvTemperature = findViewById(R.id.temperature);
        tvCityName = findViewById(R.id.weather_city);
        refreshIcon = findViewById(R.id.ivRefresh);

        tvTempRange = findViewById(R.id.tempRange);
        tvWeatherText = findViewById(R.id.weatherText);
        tvAqi = findViewById(R.id.aqi);
        tvWarning = findViewById(R.id.tvWarning);
        weatherIcon = findViewById(R.id.weatherIcon);
        iconSize = getResources().getDimensionPixelSize(R.dimen.headlines_small);
        // The weather icon is forced to a square of card_icon_width, whatever size the layout
        // gives it.
        int weatherIconSize = getResources().getDimensionPixelSize(R.dimen.card_icon_width);
        ViewGroup.LayoutParams layoutParams = weatherIcon.getLayoutParams();
        layoutParams.width = weatherIconSize;
        layoutParams.height = weatherIconSize;
        weatherIcon.setLayoutParams(layoutParams);
        // initAnimations runs here because it needs refreshIcon.
        initAnimations();
        refreshIcon.setOnClickListener(this);
        // The card frame uses the same listener; onClick tells the two apart by view id.
        findViewById(R.id.card_frame).setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DraleRiaLog.info(TAG, "view onAttachedToWindow");
        if (presenter == null) {
            DraleRiaLog.warn(TAG, "WeatherPresenter Null");
            return;
        }
        // The view registers with the presenter first, then draws the data the presenter holds,
        // then applies colors from the inherited mColorResourceContext.
        presenter.init(this);
        updateView();
        updateDayOrNightColor(mColorResourceContext);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn(TAG, "onClick::view null");
            return;
        }
        if (presenter == null) {
            DraleRiaLog.warn(TAG, "onClick::WeatherPresenter null");
            return;
        }
        // The spin starts on any tap, before the id check, but only while the refresh icon is
        // visible. The repeat count is restored to INFINITE because the last updateView set it to
        // 0.
        if (refreshIcon != null && refreshIcon.getVisibility() == View.VISIBLE) {
            spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
            animatorSet.start();
        }
        int id = view.getId();
        // Both ids end in presenter.clickEvent; only the reported action code differs (16 for the
        // refresh icon, 4 for the frame).
        if (id == R.id.ivRefresh) {
            DraleRiaLog.info(TAG, "onClick::TvRefresh");
            CardOperationReporterHelper.reportCardAction(4, " ", 16);
            presenter.clickEvent();
        } else if (id == R.id.card_frame) {
            DraleRiaLog.info(TAG, "onClick::content root layout");
            CardOperationReporterHelper.reportCardAction(4, " ", 4);
            presenter.clickEvent();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DraleRiaLog.info(TAG, "view onDetachedFromWindow");
        if (presenter == null) {
            DraleRiaLog.warn(TAG, "WeatherPresenter null");
            return;
        }
        // Unregisters the same listener that onAttachedToWindow passed to init.
        presenter.destroy(this);
    }

    @Override
    public void updateDayOrNightColor(Context localResContext) {
        DraleRiaLog.info(TAG, "updateDayOrNightColor");
        // The base class is updated even when the context is null; only the colors below are
        // skipped.
        super.updateDayNight(localResContext);
        if (localResContext == null) {
            DraleRiaLog.warn(TAG, "null contextAfterChange.");
            return;
        }
        int textColorPrimary = ContextCompat.getColor(localResContext, R.color.emui_color_text_primary);
        tvTemperature.setTextColor(textColorPrimary);
        tvCityName.setTextColor(textColorPrimary);
        refreshIcon.setColorFilter(textColorPrimary);
        tvTempRange.setTextColor(textColorPrimary);
        tvWeatherText.setTextColor(textColorPrimary);
        tvAqi.setTextColor(textColorPrimary);
        tvWarning.setTextColor(textColorPrimary);
        // The warning background is reloaded from the new context so it follows the day or night
        // resources.
        Drawable warningBgDrawable = AppCompatResources.getDrawable(localResContext, R.drawable.warning_bg);
        tvWarning.setBackground(warningBgDrawable);
    }

    @Override
    public void updateView() {
        DraleRiaLog.info(TAG, "updateView");
        if (presenter == null) {
            DraleRiaLog.warn(TAG, "updateView::WeatherPresenter is null");
            return;
        }
        WeatherDataBean weatherDataBean = presenter.getWeatherDataBean();
        // With no data yet, the previous texts stay and the spinner keeps turning, because the
        // repeat-count reset below is skipped.
        if (weatherDataBean == null) {
            DraleRiaLog.warn(TAG, "updateView::weatherDataBean null");
            return;
        }
        String text;
        int temperature = weatherDataBean.getTemperature();
        // 999 shows as "--℃"; any other value, such as 23, becomes "23℃".
        if (temperature == 999) {
            text = "--\u2103";
        } else {
            text = temperature + "\u2103";
        }
        if (text.contains("\u2103")) {
            // For "23℃" the sign is at index 2, so the span [2, 3) raises it and sizes it to
            // iconSize; "-5℃" and "--℃" also put it at index 2.
            int symbolIndex = text.indexOf("\u2103");
            SpannableString icon = new SpannableString(text);
            icon.setSpan(new SuperscriptSpan(), symbolIndex, symbolIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            icon.setSpan(new AbsoluteSizeSpan(iconSize), symbolIndex, symbolIndex + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvTemperature.setText(icon);
        } else {
            tvTemperature.setText(text);
        }

        // The icon depends on both the weather id and whether isNightNow judges the data to be at
        // night.
        Drawable weatherIconDrawable = ContextCompat.getDrawable(this.getContext(),
                WeatherDisplayUtils.getIconResByDayNight(
                        weatherDataBean.getCnWeatherId(), WeatherDisplayUtils.isNightNow(weatherDataBean)));
        weatherIcon.setImageDrawable(weatherIconDrawable);
        String cityName;
        String enCityName = weatherDataBean.getEnCityName();
        String cnCityName = weatherDataBean.getCnCityName();
        String curLanguage = Locale.getDefault().getLanguage();
        // Locale.getLanguage gives "zh" for Chinese, which selects the Chinese city name; an empty
        // name in either language shows "--".
        if (curLanguage.endsWith("zh")) {
            cityName = TextUtils.isEmpty(cnCityName) ? "--" : cnCityName;
        } else {
            cityName = TextUtils.isEmpty(enCityName) ? "--" : enCityName;
        }
        tvCityName.setText(cityName);
        setRightTextData(weatherDataBean);
        // A repeat count of 0 lets the running spin finish its current turn, after which the
        // AnimatorSet plays finishAnimator.
        if (spinAnimator != null) {
            spinAnimator.setRepeatCount(0);
        }
        // Keeps the icon visible so that onClick's visibility check lets later taps start the
        // spin.
        refreshIcon.setVisibility(View.VISIBLE);
    }

    public WeatherPhoneCardView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
}
