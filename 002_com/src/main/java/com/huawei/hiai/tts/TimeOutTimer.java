/*
 * One-shot timeout: start replaces any current Timer with a new named one and runs the task once
 * after timeOut ms, and cancel stops it. Because a TimerTask can be scheduled only once, each
 * start needs a new task.
 */
package com.huawei.hiai.tts;

import com.huawei.hiai.tts.utils.TLog;

import java.util.Timer;
import java.util.TimerTask;

public class TimeOutTimer {
    private Timer timer;

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        TLog.d(TAG, "cancel TimeOutTimer success");
    }

    public void start(String name, TimerTask timerTask, long timeOut) {
        TLog.i(TAG, "start TimeOutTimer name: " + name + " timeOut " + timeOut + " timeTask: " + timerTask);
        cancel();
        timer = new Timer(name);
        if (timerTask != null) {
            timer.schedule(timerTask, timeOut);
        }
    }

    private static final String TAG = "TimerOutTask";
}
