/*
 * Horizontal row of day cards for the daily forecast, with one inflated child per slot up to
 * count. The overridden initLayoutParams runs from the base constructor and fills the row straight
 * away if WeatherPageManager already holds weather data. bindData refills the row later, but only
 * while it is attached to a window. Each refill shows today first and then later days. It writes
 * the weekday, date, icon, description and temperature range into the existing children. Finally
 * it posts one shared text size for the descriptions and another for the weekday names.
 */
package com.huawei.draleria.externalapps.weather.ui.layout.view;

import android.content.Context;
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

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.weather.bean.WeatherDataBean;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.DailysBean;
import com.huawei.draleria.externalapps.weather.WeatherPageManager;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import app.util3.DraleRiaLog;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.weather2.WeatherDisplayUtils;

/**
 * 未来天气的视图
 */
public class DaysWeatherLayout extends BaseWeatherLayout {
    /**
     * 构造
     *
     * @param context 上下文
     */
    public DaysWeatherLayout(Context context) {
        this(context, null);
    }

    /**
     * 构造
     *
     * @param context 上下文
     * @param attrs 属性
     */
    public DaysWeatherLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造
     *
     * @param context 上下文
     * @param attrs 属性
     * @param defStyleAttr 风格属性
     */
    public DaysWeatherLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 构造
     *
     * @param context 上下文
     * @param count 显示容器个数
     * @param width 宽度
     * @param scale 数值放大比例
     */
    public DaysWeatherLayout(Context context, int count, int width, float scale) {
        super(context, count, width, scale);
    }

    @Override
    protected void initLayoutParams() {
        // The base version builds the child layout parameters (width by wrap content) that
        // inflateDayViews passes to addView.
        super.initLayoutParams();
        setFocusable(true);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // These are the row's own parameters, filling the parent; they are separate from the child
        // parameters kept in layoutParams.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs inside the base constructor after initDimens, so count and the scaled sizes are
        // already set; with no stored data the row has no children yet.
        WeatherPageManager.getInstance().getWeatherData().ifPresent(bean -> fillDailyWeathers(bean));
    }

    @Override
    public void bindData(WeatherDataBean weatherBean) {
        if (weatherBean == null) {
            DraleRiaLog.warn(":DaysWeather ", "not weather data");
            return;
        }
        // A detached row is not updated; its children keep whatever was bound last.
        if (!isAttachedToWindow()) {
            return;
        }
        List<DailysBean.DailyWeathersBean> dailyWeatherBeanList = weatherBean.getDailyWeathers();
        if (dailyWeatherBeanList == null || dailyWeatherBeanList.size() == 0) {
            DraleRiaLog.warn(":DaysWeather ", "daily weather data is empty");
            return;
        }
        bindDayViews(dailyWeatherBeanList, WeatherDisplayUtils.isNightNow(weatherBean));
    }

    private void fillDailyWeathers(WeatherDataBean weatherBean) {
        List<DailysBean.DailyWeathersBean> dailyWeatherBeanList = weatherBean.getDailyWeathers();
        // 填满ViewGroup的Child
        inflateDayViews();
        // The children were inflated just above even when the list is empty, which leaves count
        // invisible placeholders.
        if (dailyWeatherBeanList == null || dailyWeatherBeanList.size() == 0) {
            DraleRiaLog.warn(":DaysWeather ", "daily weather data is empty");
            return;
        }
        bindDayViews(dailyWeatherBeanList, WeatherDisplayUtils.isNightNow(weatherBean));
    }

    private void bindDayViews(List<DailysBean.DailyWeathersBean> dailyWeatherBeanList, boolean isNight) {
        // A row built without stored data has no children yet, so the first bind inflates them.
        if (getChildCount() == 0) {
            // 视图children为0，重新渲染
            inflateDayViews();
        }
        // Weekday names come from the default locale.
        String[] weekdays = DateFormatSymbols.getInstance().getWeekdays();
        List<HwTextView> dayNameList = new ArrayList<>();
        List<HwTextView> descrList = new ArrayList<>();
        int index = 0;
        DailysBean.DailyWeathersBean todayBean = null;
        // After this loop todayBean is the last entry for which isBeforeTodayEnd is true, or null
        // if there is none.
        for (DailysBean.DailyWeathersBean bean : dailyWeatherBeanList) {
            if (WeatherDisplayUtils.isBeforeTodayEnd(bean.getSunRise())) {
                todayBean = bean;
            }
        }
        for (DailysBean.DailyWeathersBean dailyWeatherBean : dailyWeatherBeanList) {
            // Entries for which isBeforeTodayEnd is true are skipped, except the last of them, which
            // is today. index counts only the entries that are shown, and the first shown entry gets
            // the today label.
            if (WeatherDisplayUtils.isBeforeTodayEnd(dailyWeatherBean.getSunRise())
                    && dailyWeatherBean != todayBean) {
                continue;
            }
            // Example with four entries where the first two pass isBeforeTodayEnd: the first is
            // skipped, the second fills child 0 with the today label, and the next two fill
            // children 1 and 2.
            View linearLayout = getChildAt(index);
            if (linearLayout == null) {
                DraleRiaLog.warn(":DaysWeather ", "not child view in days layout");
                // If there are fewer children than shown entries, the method stops here and the
                // text-size pass at the end is skipped.
                return;
            }
            // Children start INVISIBLE from inflateDayViews and are shown only once filled.
            linearLayout.setVisibility(VISIBLE);
            // 星期
            HwTextView dayNameView = linearLayout.findViewById(R.id.day_text);
            if (index == 0) {
                dayNameView.setText(getResources().getString(R.string.today_text));
            } else {
                dayNameView.setText(WeatherDisplayUtils.getWeekdayName(dailyWeatherBean.getSunRise(), weekdays));
            }
            // 日期
            ((TextView) linearLayout.findViewById(R.id.date_text))
                    .setText(WeatherDisplayUtils.formatMonthDay(dailyWeatherBean.getSunRise()));
            // 天气图标
            ImageView weatherIcon = linearLayout.findViewById(R.id.day_weather_pic);
            int cnWeatherId = dailyWeatherBean.getConditionDay().getCnWeatherId();
            // Every card uses the same isNight value, computed once by the caller.
            weatherIcon.setImageResource(WeatherDisplayUtils.getIconResByDayNight(cnWeatherId, isNight));
            // 天气描述
            HwTextView descrView = linearLayout.findViewById(R.id.weather_op_text_id);
            descrView.setText(WeatherDisplayUtils.getTextStringRes(dailyWeatherBean.getConditionDay().getCnWeatherId()));
            descrList.add(descrView);
            dayNameList.add(dayNameView);
            // 气温
            ((TextView) linearLayout.findViewById(R.id.day_text_detail)).setText(String.format(Locale.ROOT,
                    getResources().getString(R.string.temperature_space), dailyWeatherBean.getMaxtemp(),
                    dailyWeatherBean.getMintemp()));
            ++index;
            // At most count entries are shown; later entries are ignored.
            if (index == count) {
                break;
            }
        }
        // Descriptions and weekday names are unified separately, so each group gets its own shared
        // size.
        setWeatherTextArrayTxtSize(descrList);
        setWeatherTextArrayTxtSize(dayNameList);
    }

    private void inflateDayViews() {
        // Clearing first stops repeated calls from stacking extra children.
        removeAllViews();
        // Each one-line text gets a fixed height of one body2 line.
        int textLineHeight = UiHelper.getFontHeight(body2TextSize);
        for (int i = 0; i < count; ++i) {
            // Inflating with a null root ignores the child layout's own root parameters; the
            // shared layoutParams are applied by addView below.
            View linearLayout = LayoutInflater.from(getContext()).inflate(R.layout.weather_detail_days_child_layout,
                    null);
            linearLayout.setVisibility(INVISIBLE);
            // 天气图标
            UiHelper.setHeightAndVerticalMargins(linearLayout.findViewById(R.id.day_weather_pic), 0, 0,
                    bottomMargin);

            HwTextView dayNameView = linearLayout.findViewById(R.id.day_text);
            // 星期占一行，自适应
            setNormalAutoTextSize(dayNameView);
            UiHelper.setHeightAndVerticalMargins(dayNameView, 0, 0, textLineHeight);

            // 日期
            TextView dateName = linearLayout.findViewById(R.id.date_text);
            dateName.setTextSize(TypedValue.COMPLEX_UNIT_PX, body3TextSize);
            UiHelper.setVerticalMargins(dateName, doubleSpacing, horizontalPadding);

            // 天气描述文本占一行，自适应
            HwTextView weatherDescriptions = linearLayout.findViewById(R.id.weather_op_text_id);
            setNormalAutoTextSize(weatherDescriptions);
            UiHelper.setHeightAndVerticalMargins(weatherDescriptions, horizontalPadding, tripleSpacing, textLineHeight);

            ((TextView) linearLayout.findViewById(R.id.day_text_detail)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    body2TextSize);
            addView(linearLayout, i, layoutParams);
        }
    }
}
