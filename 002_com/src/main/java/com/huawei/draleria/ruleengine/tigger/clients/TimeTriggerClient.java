/*
 * Periodic trigger whose default ID list is set by init to [2, 1] (current time, then home
 * distance). start launches a java.util.Timer that posts this list at once and then every minute.
 * stop only sets a flag that turns timer runs into no-ops, and onEventChange ignores events.
 * destroy cancels the timer, drops both references and clears the IDs.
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
 * 时间触发Client
 */
public class TimeTriggerClient extends AbstractTriggerClient {
    // 定时器间隔
    private static final long INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);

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
            DraleRiaLog.warn("--module_RuleEngine TimeTriggerClient ", "Already init.");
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
        // With delay 0 and period 60,000 ms, the first post happens at once and later posts every
        // minute.
        timer.schedule(timerTask, 0L, INTERVAL_MS);
    }

    @Override
    public TriggerClientEnum getClientType() {
        return TriggerClientEnum.TIME_TRIGGER;
    }

    @Override
    public void onEventChange(Bundle bundle) {
    }

    @Override
    public void init() {
        // Each call appends both IDs again, so calling init twice gives [2, 1, 2, 1].
        mDataIds.add(DataClientEnum.CURRENT_TIME_CLIENT.getValue());
        mDataIds.add(DataClientEnum.HOME_DISTANCE_CLIENT.getValue());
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
    public void stop() {
        stopped = true;
    }

    @Override
    public void destroy() {
        // This clears mDataIds, so a later start without init posts an empty list.
        super.destroy();
        stopped = false;
        if (timer != null && timerTask != null) {
            timer.cancel();
            timer = null;
            timerTask.cancel();
            timerTask = null;
        }
    }
}
