/*
 * Runs tasks on the thread of a given Looper. A task submitted from that thread runs at once; from
 * any other thread it is posted to the looper's queue. A null task is logged and dropped. Shutdown
 * is not supported: nothing is ever stopped or awaited, and the status queries always report the
 * executor as running.
 */
package com.huawei.draleria.launcher.util;

import android.os.Handler;
import android.os.Looper;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 事件执行类
 */
public class LooperExecutor extends AbstractExecutorService {
    private final Handler handler;

    public LooperExecutor(Looper looper) {
        handler = new Handler(looper);
    }

    @Override
    public void execute(Runnable runnable) {
        if (runnable == null) {
            DraleRiaLog.warn("LooperExecutor ", "execute fail, runnable is null");
            return;
        }
        if (handler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    @Override
    public void shutdown() {
        // no op
    }

    @Override
    public List<Runnable> shutdownNow() {
        // Nothing is queued by the executor itself, so it never returns pending tasks.
        return new ArrayList<>(0);
    }

    @Override
    public boolean isShutdown() {
        return false;
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) {
        return false;
    }
}
