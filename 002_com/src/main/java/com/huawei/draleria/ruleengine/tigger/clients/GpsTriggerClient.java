/*
 * Periodic trigger that posts the default ID list, which init sets to [1] (HOME_DISTANCE_CLIENT).
 * start launches a java.util.Timer that posts this list at once and then every five minutes, and
 * onEventChange posts the same list on demand. stop only sets a flag that turns timer runs into
 * no-ops. destroy cancels the timer and clears the IDs.
 */
package com.huawei.draleria.ruleengine.tigger.clients;

import android.os.Bundle;

import com.huawei.draleria.ruleengine.data.common.DataClientEnum;
import com.huawei.draleria.ruleengine.tigger.TriggerClientEnum;

import app.util3.DraleRiaLog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * GPS触发Client
 */
public class GpsTriggerClient extends AbstractTriggerClient {
    // 定时器间隔
    private static final long INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);

    // 定时器
    private Timer timer;

    // 定时器任务
    private TimerTask timerTask;

    // 服务状态
    private boolean stopped = false;

    /**
     * 开启定时器
     */
    private void startTimer() {
        // A second start while the timer exists only logs a warning, so at most one timer runs per
        // client.
        if (timer != null && timerTask != null) {
            DraleRiaLog.warn("--module_RuleEngine GpsTriggerClient ", "Already init.");
            return;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The timer keeps firing after stop; this check skips each run until start clears
                // the flag.
                if (isStopped()) {
                    return;
                }
                notifyDataClients(null, null);
            }
        };
        // With delay 0 and period 300,000 ms, the first post happens at once and later posts every
        // five minutes.
        timer.schedule(timerTask, 0L, INTERVAL_MS);
    }

    @Override
    public TriggerClientEnum getClientType() {
        return TriggerClientEnum.GPS_TRIGGER;
    }

    @Override
    public void init() {
        // Each call appends another 1, so calling init twice gives [1, 1].
        mDataIds.add(DataClientEnum.HOME_DISTANCE_CLIENT.getValue());
    }

    @Override
    public void onEventChange(Bundle bundle) {
        // This does not check the stopped flag, so it posts even after stop.
        notifyDataClients(null, null);
    }

    @Override
    public void stop() {
        stopped = true;
    }

    @Override
    public void start() {
        stopped = false;
        startTimer();
    }

    private boolean isStopped() {
        return stopped;
    }

    @Override
    public void destroy() {
        // This clears mDataIds, so a later start without init posts an empty list.
        super.destroy();
        stopped = false;
        if (timer != null && timerTask != null) {
            timerTask.cancel();
            timer.cancel();
            timer = null;
            timerTask = null;
        }
    }
}
