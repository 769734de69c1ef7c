package com.huawei.draleria.client.control.park;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * 停车时间更新的定时任务
 *
 */
public class ParkTimeController {
    /**
     * Ten minutes, which is 600000 ms.
     */
    private static final long TICK_INTERVAL = TimeUnit.MINUTES.toMillis(10);

    /**
     * 时间回调接口
     */
    public interface ParkTimeCallback {
        /**
         * 定时触发的 Tick
         */
        void onTimeTick();
    }

    private class TickTask extends TimerTask {
        @Override
        public void run() {
            ParkTimeCallback current = callback;
            if (current != null) {
                current.onTimeTick();
            }
        }
    }

    private Timer timer;

    /**
     * The task is created once, and Timer.schedule throws IllegalStateException for a task already
     * scheduled or cancelled. start() works once per instance.
     */
    private TimerTask timerTask = new TickTask();

    private ParkTimeCallback callback;

    /**
     * 启动对应定时器.
     */
    public void start() {
        if (timer == null) {
            timer = new Timer();
        }
        // The first tick runs immediately, then every ten minutes.
        timer.schedule(timerTask, 0, TICK_INTERVAL);
    }

    /**
     * 修改时间回调接口
     *
     * @param callback 停车信息改变回调接口
     */
    public void setCallback(ParkTimeCallback callback) {
        this.callback = callback;
    }

    /**
     * 取消定时器
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Cleared so a tick that has not yet read the callback sees null and skips it.
        callback = null;
    }
}
