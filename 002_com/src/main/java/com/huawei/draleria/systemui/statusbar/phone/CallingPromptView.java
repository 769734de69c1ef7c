/*
 * Shows a call prompt: a scrolling label that describes the call state and, once a connect time is
 * known, a label with the elapsed time that refreshes every second. Call state arrives through
 * updateData. Flag 2 stores the phone state and the connect time and then refreshes both labels;
 * flag 1 stores only the phone state and does not redraw. A nested Handler-based timer drives the
 * time label, and clicking the view opens the in-call screen. Detaching stops the timer and drops
 * the view and telecom references, so later updates change no labels.
 */
package com.huawei.draleria.systemui.statusbar.phone;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;
import com.huawei.uikit.hwcommon.drawable.HwOutlineDrawable;

import car.input.ViewInfo2;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

/**
 * Calling Window
 *
 */
public class CallingPromptView extends LinearLayout {
    private AutoScrollTextView scrollTextView;
    private TextView callingTimeView;
    private int phoneState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * -1 means no connect time is known. Any other value is an elapsedRealtime timestamp, since
     * updateCallTime subtracts it from SystemClock.elapsedRealtime().
     */
    private long callConnectTimeMillis = -1L;
    private PeriodicTimer timer;
    private TelecomManager telecomManager;
    private Drawable focusedForeground = null;
    private View focusedView;
    private OnClickListener clickListener = this::handleClick;

    public CallingPromptView(Context context) {
        super(context);
        timer = new PeriodicTimer(this::onTimerTick);
    }

    public CallingPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        timer = new PeriodicTimer(this::onTimerTick);
    }

    private void resetCallState() {
        if (null != timer) {
            timer.stop();
        }
        callConnectTimeMillis = -1L;
        if (callingTimeView != null) {
            callingTimeView.setText("");
            callingTimeView = null;
        }
        if (null != scrollTextView) {
            scrollTextView = null;
        }
        telecomManager = null;
    }

    private void handleClick(View view) {
        handleClickEvent();
    }

    /**
     * telecomManager is set only between inflation and detach, so clicks after detach do nothing.
     * Both paths send the same report, but a SecurityException from showInCallScreen is only
     * logged and the report is skipped.
     */
    private void handleClickEvent() {
        if (null == telecomManager) {
            return;
        }

        if (CommonUtil.isSupportDraleRiaVersion("com.android.incallui", false, 1)) {
            CommonUtil.callInCallFromCarkit();
            BdReporter.reportC(CarApplication.getAppContext(), 93);
        } else {
            try {
                telecomManager.showInCallScreen(false);
                BdReporter.reportC(CarApplication.getAppContext(), 93);
            } catch (SecurityException exception) {
                DraleRiaLog.warn("CallingPromptView ", " handleClickEvent: catch Security Exception");
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DraleRiaLog.info("CallingPromptView ", "onDetachedFromWindow");
        resetCallState();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        setOnClickListener(clickListener);
    }

    private void initViews() {
        scrollTextView = findViewById(R.id.callingPromptText);
        callingTimeView = findViewById(R.id.callingTime);
        Object systemService = getContext().getSystemService(Context.TELECOM_SERVICE);
        if (systemService instanceof TelecomManager) {
            telecomManager = (TelecomManager) systemService;
        }
        setFocusable(true);
        HwOutlineDrawable focusedOutlineDrawable =
            new HwFocusedOutlineDrawable(getContext(), null, this, this, false);
        focusedOutlineDrawable.setOutlineRadius(getResources()
                .getDimensionPixelSize(R.dimen.car_background_radius) / 2.0f);
        setForeground(focusedOutlineDrawable);
    }

    private boolean isInCall() {
        // Only phone state 1 counts as in call. Every other value, including the default
        // CALL_STATE_IDLE, takes the not-in-call branches.
        return phoneState == 1;
    }

    private void updateCallTime() {
        long duration = SystemClock.elapsedRealtime() - callConnectTimeMillis;
        DraleRiaLog.info("CallingPromptView ", "in updateCallTime, mCallConnectedTimeMills="
                + callConnectTimeMillis + ", mCallingTimeTextView="
                + callingTimeView + ",duration=" + duration);
        // Returns early after detach, when the label is gone, and when no time has passed. For
        // example, a duration of 125000 ms becomes 125 seconds and is shown as 02:05.
        if (callingTimeView == null || duration == 0) {
            return;
        }
        String elapsedTime = DateUtils.formatElapsedTime(duration / 1000);
        callingTimeView.setText(elapsedTime);
        callingTimeView.setVisibility(View.VISIBLE);
    }

    private void refreshViews() {
        updateCallingState();
        refreshCallTime();
    }

    private void updateCallingState() {
        if (scrollTextView == null) {
            return;
        }
        boolean isCalling = isInCall();
        DraleRiaLog.info("CallingPromptView ", "updateCallingState:" + isCalling);
        if (!isCalling) {
            // With no connect time yet, the generic prompt title shows. Once a connect time exists
            // outside state 1, this label is hidden so that only the time label shows.
            if (callConnectTimeMillis == -1L) {
                scrollTextView.setText(R.string.calling_prompt_title);
                scrollTextView.setVisibility(View.VISIBLE);
            } else {
                scrollTextView.setText("");
                scrollTextView.setVisibility(View.GONE);
            }
        } else {
            scrollTextView.setText(R.string.status_bar_voice_call);
            scrollTextView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshCallTime() {
        if (callingTimeView != null) {
            callingTimeView.setText("");
            callingTimeView.setVisibility(View.GONE);
        }
        if (null != timer) {
            timer.stop();
        }
        if (null == timer) {
            return;
        }
        // The timer runs only when a connect time is known and the state is not 1; start fires its
        // first tick at once.
        if (callConnectTimeMillis != -1L && !isInCall()) {
            timer.start(1000L);
        }
    }

    private void onTimerTick() {
        updateCallTime();
    }

    /**
     * Update data from the given bundle
     *
     */
    public void updateData(Bundle bundle) {
        if (bundle == null) {
            DraleRiaLog.info("CallingPromptView ", "updateData bundle is null");
            return;
        }
        int flag = BundleUtils2.getInt(bundle, "flag");
        DraleRiaLog.info("CallingPromptView ", "updateData: flag=" + flag);
        switch (flag) {
            case 1:
                // Flag 1 only records the state; the labels change on the next flag 2 update.
                phoneState = BundleUtils2.getInt(bundle, "phoneState", TelephonyManager.CALL_STATE_IDLE);
                break;
            case 2:
                phoneState = BundleUtils2.getInt(bundle, "phoneState", TelephonyManager.CALL_STATE_IDLE);
                 // Missing keys fall back to CALL_STATE_IDLE and to -1, which means no connect
                 // time.
                 callConnectTimeMillis = BundleUtils2.getLong(
                    bundle, "connectTimeMillis", -1L);
                 DraleRiaLog.infoLazy(this::describeState);
                 refreshViews();
                 break;
            default:
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The focused child and its foreground are captured only when the window loses focus while
        // focus is inside this view. They stay saved across later calls until CarKnobUtils reports
        // a match.
        if (!hasWindowFocus && hasFocus()) {
            focusedView = findFocus();
            focusedForeground = (focusedView == null) ? null : focusedView.getForeground();
        }
        ViewInfo2 viewInfo = new ViewInfo2(hasWindowFocus, this, focusedView, focusedForeground);
        boolean matched = CarKnobUtils.onWindowFocusChanged(getContext(), ":Focus CallingPromptView ", viewInfo);
        if (matched) {
            focusedForeground = null;
            focusedView = null;
        }
    }

    private String describeState() {
        return "CallingPromptView updateData::mPhoneState=" + phoneState + ", mCallConnectedTimeMills="
                + callConnectTimeMillis;
    }

    /**
     * Handler that runs the callback at a fixed interval. Its ticks stay on a grid set by the time
     * start was called, not by when each tick actually ran.
     */
    private static class PeriodicTimer extends Handler {
        private class TickTask implements Runnable {
            @Override
            public void run() {
                PeriodicTimer.runTick(PeriodicTimer.this);
            }
        }

        private Runnable callback;
        private long interval;
        private long nextTickTime;
        private boolean running = false;
        private TickTask tickTask;

        PeriodicTimer(Runnable callback) {
            this.callback = callback;
        }

        private void tick() {
            if (!running) {
                return;
            }

            long time = SystemClock.uptimeMillis();
            // Skips missed ticks so the next tick lands on the grid after now. With interval 1000,
            // nextTickTime 5000 and now 7300, nextTick goes 6000, 7000, 8000 and is posted for
            // 8000.
            long nextTick = nextTickTime + interval;
            while (time >= nextTick) {
                nextTick += interval;
            }
            // The next tick is posted before the callback runs, so a callback that calls stop also
            // removes it.
            postAtTime(tickTask, nextTick);
            nextTickTime = nextTick;
            callback.run();
        }

        public void stop() {
            removeCallbacks(tickTask);
            running = false;
        }

        public void start(long interval) {
            // A non-positive interval is ignored and leaves any running timer as it was.
            if (interval <= 0L) {
                return;
            }
            if (null == tickTask) {
                tickTask = new TickTask();
            }
            // Clears any tick still pending from an earlier start, so only one chain of ticks is
            // posted.
            stop();
            running = true;
            this.interval = interval;
            // Setting nextTickTime to now makes tick run the callback at once and schedule the
            // next tick one interval later.
            nextTickTime = SystemClock.uptimeMillis();
            tick();
        }

        static void runTick(PeriodicTimer timer) {
            timer.tick();
        }
    }
}
