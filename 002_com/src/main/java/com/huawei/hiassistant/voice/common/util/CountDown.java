/*
 * Runs a one-shot timer that calls a listener once after the given number of milliseconds. Start
 * and cancel are both posted to a main-looper Handler, so the timer field is only touched on the
 * main thread and queued operations run in call order.
 */
package com.huawei.hiassistant.voice.common.util;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

/**
 * CountDown
 */
public class CountDown {
    private CountDownTimer timer = null;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * start
     *
     * @param listener listener
     * @param interval interval
     */
    public void start(CountDownFinishListener listener, long interval) {
        // The cancel is queued ahead of the new start on the same main-looper queue, so any
        // previous timer is cancelled before the new one is created.
        stop();
        handler.post(() -> startTimer(listener, interval));
    }

    private void startTimer(CountDownFinishListener listener, long interval) {
        timer = createTimer(listener, interval);
        timer.start();
    }

    private CountDownTimer createTimer(CountDownFinishListener listener, long interval) {
        // The tick interval equals the total duration and onTick is empty; only onFinish acts.
        return new CountDownTimer(interval, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
    }

    public void stop() {
        handler.post(this::cancelTimer);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * CountDownFinishListener
     */
    public interface CountDownFinishListener {
        /**
         * onFinish
         */
        void onFinish();
    }
}
