/*
 * Runs a single five-second countdown and reports its end to one registered listener. startTimer
 * builds a timer only when none is held, and the field is not cleared when the countdown ends, so
 * a new countdown needs cancelTimer first; cancelTimer also drops the listener, which must then be
 * set again.
 */
package com.huawei.draleria.mobile.floatingwindow.notify;

import android.os.CountDownTimer;

/**
 * 悬浮球定时器
 */
public class HideFloatBallTimerNotify {
    private volatile CountDownTimer timer = null;
    private CountDownTimerFinishListener finishListener;

    /**
     * 单例
     *
     * @return instance
     */
    public static HideFloatBallTimerNotify getInstance() {
        return HideFloatBallTimerNotifyHolder.get();
    }

    private HideFloatBallTimerNotify() { }

    // 使用静态内部类(Bill Pugh Singleton)来实现懒加载的单例模式
    private static class HideFloatBallTimerNotifyHolder {
        private static final HideFloatBallTimerNotify instance = new HideFloatBallTimerNotify();

        static HideFloatBallTimerNotify get() {
            return instance;
        }
    }

    public interface CountDownTimerFinishListener {
        void onFinish();
    }

    /**
     * 倒计时结束回调
     *
     * @param listener 定时器结束后的调用方
     */
    public void setFinishListener(CountDownTimerFinishListener listener) {
        this.finishListener = listener;
    }

    /**
     * 取消定时器
     */
    public void cancelTimer() {
        // Only a held timer triggers the reset; with no timer the listener is kept.
        if (timer != null) {
            timer.cancel();
            timer = null;
            finishListener = null;
        }
    }

    /**
     * 定时器结束通知监听
     */
    public void notifyFinish() {
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    /**
     * 开始定时器
     */
    public void startTimer() {
        // While a timer is held, calls are ignored rather than restarting the countdown.
        if (timer != null) {
            return;
        }
        // 定义一个计时器，计时时间5s，并且每隔1s回调一次
        timer = new CountDownTimer(5 * 1000L, 1000) {
            /**
             * 计时器到时间，通知监听
             */
            @Override
            public void onFinish() {
                notifyFinish();
            }

            @Override
            public void onTick(long millisUntilFinished) { }
        };
        timer.start(); //启动计时器
    }
}
