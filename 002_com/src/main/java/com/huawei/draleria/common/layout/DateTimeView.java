/*
 * Shows the current time in 24-hour form and the weekday and date in two child text views, and
 * keeps them updated. The children are looked up once after inflation and filled in immediately.
 * While the view is attached to a window it is registered with the shared DateTimeManager, which
 * pushes new timestamps through onDateTimeChange and time zone changes through onTimeZoneChange.
 * It is unregistered on detach.
 */
package com.huawei.draleria.common.layout;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.datetime.DateFormatUtil;

import com.huawei.draleria.common.carfocus.baseview.BaseLinearLayout;
import com.huawei.draleria.common.util.date.DateTimeManager;
import com.huawei.draleria.deviceai.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 卡片当前时间和日期布局
 */
public class DateTimeView extends BaseLinearLayout implements DateTimeManager.TimeChangeCallbacks {
    private TextView timeView;
    private TextView dateView;
    private Calendar calendar;

    public DateTimeView(Context context) {
        this(context, null);
    }

    public DateTimeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        // Text is set right after inflation so the view is not blank until the manager's first
        // callback.
        calendar = Calendar.getInstance(TimeZone.getDefault());
        long currentTime = System.currentTimeMillis();
        updateTimeView(currentTime);
        updateDateView(currentTime);
    }

    private void initViews() {
        timeView = findViewById(R.id.dateTimeView_time);
        dateView = findViewById(R.id.dateTimeView_date);
    }

    private void updateDateView(long time) {
        calendar.setTimeInMillis(time);
        if (dateView != null) {
            String dateString =
                    DateFormatUtil.formatDateRange(
                            DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE,
                            time);
            dateView.setText(dateString);
        }
    }

    private void updateTimeView(long time) {
        calendar.setTimeInMillis(time);
        if (timeView != null) {
            String timeString = DateFormatUtil.formatDateRange(
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR, time);
            timeView.setText(timeString);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with removal in onDetachedFromWindow so the manager stops calling
        // back a detached view.
        DateTimeManager.getInstance().addCallback(this);
        setOutlineColor(getContext().getColor(R.color.focus_outline_color));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DateTimeManager.getInstance().removeCallback(this);
    }

    @Override
    public void onDateTimeChange(long timeStamp) {
        // Hidden (GONE) children are skipped; each text view is refreshed only when it is found
        // and not GONE.
        if (timeView != null && timeView.getVisibility() != View.GONE) {
            updateTimeView(timeStamp);
        }
        if (dateView != null && dateView.getVisibility() != View.GONE) {
            updateDateView(timeStamp);
        }
    }

    @Override
    public void onTimeZoneChange() {
        // Rebuilt against the new default zone, because the instance made in onFinishInflate keeps
        // the zone it was created with.
        calendar = Calendar.getInstance(TimeZone.getDefault());
    }
}
