/*
 * Shows the current time, date, weekday and lunar date on the always-on-display, with the block
 * pushed down by a fixed fraction of the screen height. All texts are filled once at inflation and
 * again on each time change or locale change reported by the date-time manager. Registration with
 * that manager and with the configuration registry happens on attach and is undone on detach, so
 * callbacks only arrive while the view is attached.
 */
package com.huawei.draleria.systemui.aod.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viewutil.ViewSpacingUtil;

import com.huawei.draleria.R;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.util.date.DateTimeManager;

import configchange.ConfigChangeRegistry;

import timeformat.TimeFormatUtil;

import appcontext.AppContextHolder;

/**
 * 锁屏时间显示视图
 */
public class AodTimeView extends RelativeLayout implements DateTimeManager.TimeChangeCallbacks, ConfigurationCallbacks {
    private static final String TAG = "AodTimeView ";
    private TextView timeView;
    private TextView weekView;
    private TextView dateView;
    private TextView lunarView;
    private RelativeLayout timeContainer;

    /**
     * 构造函数
     *
     * @param context
     *            context
     */
    public AodTimeView(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context
     *            context
     * @param attrs
     *            attrs
     */
    public AodTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     *
     * @param context
     *            context
     * @param attrs
     *            attrs
     * @param defStyleAttr
     *            defStyleAttr
     */
    public AodTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * 构造函数
     *
     * @param context
     *            context
     * @param attrs
     *            attrs
     * @param defStyleAttr
     *            defStyleAttr
     * @param defStyleRes
     *            defStyleRes
     */
    public AodTimeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View view = inflate(getContext(), R.layout.fullscreen_clock_aod_time, this);
        initViews(view);
    }

    /**
     * 初始化视图
     *
     * @param view
     *            父视图
     */
    private void initViews(View view) {
        timeView = view.findViewById(com.huawei.draleria.deviceai.R.id.dateTimeView_time);
        dateView = view.findViewById(R.id.fullscreen_clock_date);
        weekView = view.findViewById(R.id.fullscreen_clock_week);
        lunarView = view.findViewById(R.id.fullscreen_clock_lunar);
        timeContainer = view.findViewById(R.id.clock_content_container);
        updateTimeText(true);

        // Example: on a 1080px-tall screen, 1080 × 0.1764706 = 190.588..., which the int cast
        // truncates to 190px.
        int topMargin = (int) (AppContextHolder.getScreenHeight() * 0.1764706F);

        ViewSpacingUtil.setMargin(timeContainer, 0, topMargin, 0, 0);
    }

    /**
     * 设置时间文字颜色
     *
     * @param color
     *            color
     */
    public void setTextColor(int color) {
        // All four texts share one color; the views exist from construction, so this can be called
        // at any time afterward.
        timeView.setTextColor(color);
        weekView.setTextColor(color);
        dateView.setTextColor(color);
        lunarView.setTextColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DateTimeManager.getInstance().registerCallback(this);
        // Paired with the unregister calls in onDetachedFromWindow so that registrations do not
        // outlive the view's time in a window.
        ConfigChangeRegistry.getInstance().register(this);
    }

    @Override
    public void onDateTimeChange(long time) {
        updateTimeText(true);
    }

    @Override
    public void onTimeZoneChange() {

    }

    @Override
    public void onLocalChanged() {
        updateTimeText(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DateTimeManager.getInstance().unregisterCallback(this);
        ConfigChangeRegistry.getInstance().unregister(this);
    }

    /**
     * 更新时间文字
     *
     * @param fullUpdate
     *            是否以全部的形式更新
     */
    private void updateTimeText(boolean fullUpdate) {
        DraleRiaLog.info(TAG, "updateTimeText");
        timeView.setText(TimeFormatUtil.getTime());
        // With fullUpdate false, the date lines would refresh only when the time reads exactly
        // "00:00" or "12:00". Every caller here passes true, so each call rewrites all four texts.
        if (fullUpdate || TimeFormatUtil.getTime().equals("00:00") || TimeFormatUtil.getTime().equals("12:00")) {
            dateView.setText(TimeFormatUtil.getDate());
            weekView.setText(TimeFormatUtil.getWeek());
            lunarView.setText(TimeFormatUtil.getLunar());
        }
    }
}
