/*
 * Drives periodic progress refreshes for a listener. start creates a single named worker thread
 * and records the listener. startProgressUpdate schedules a tick after 100 ms and then every 1000
 * ms, and each tick hands off to the main handler to call onUpdateProgress. startProgressUpdate
 * does nothing until start has run, and after release start must be called again.
 */
package com.huawei.draleria.externalapps.media.controller;

import app.thread.NamedThreadFactory2;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * ProgressBar更新控制类
 */
public class MediaProgressController {
    private static final String TAG = "MediaProgressController ";
    private UpdateProgressListener listener = null;
    private ScheduledExecutorService executor = null;
    private ScheduledFuture<?> scheduledFuture = null;
    private Runnable progressTask = this::postProgressUpdate;

    private Runnable uiUpdateTask = this::notifyProgressListener;

    private void postProgressUpdate() {
        Thread.currentThread().setName("MediaProgressController ");
        // 切换到主线程通知进度刷新
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(uiUpdateTask);
        TaskExecutor.getInstance().getMainHandler().post(uiUpdateTask);
    }

    private void notifyProgressListener() {
        if (listener != null) {
            listener.onUpdateProgress();
        }
    }

    /**
     * 销毁实例
     */
    public void release() {
        stopProgressUpdate();
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }

        TaskExecutor.getInstance().getMainHandler().removeCallbacks(uiUpdateTask);

        if (listener != null) {
            listener = null;
        }
    }

    /**
     * 启动新的进度监听器
     * @param listener 进度条监听器
     */
    public void start(UpdateProgressListener listener) {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(
                    new NamedThreadFactory2("MediaProgressWorker"));
        }
        // A null argument keeps the previously set listener.
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * 开始更新进度条
     */
    public void startProgressUpdate() {
        // A stored future that is not cancelled means ticks are already scheduled, so a second
        // call does not add a parallel schedule.
        if (scheduledFuture != null && !scheduledFuture.isCancelled()) {
            DraleRiaLog.debug(TAG, "scheduleProgressUpdate start, mScheduleFuture is running");
            return;
        }

        DraleRiaLog.debug(TAG, "scheduleProgressUpdate start");
        stopProgressUpdate();
        if (executor == null || executor.isShutdown()) {
            return;
        }
        scheduledFuture = executor.scheduleAtFixedRate(
                progressTask, 100, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * 停止更新进度条
     */
    public void stopProgressUpdate() {
        DraleRiaLog.debug(TAG, "stopProgressUpdate");

        if (scheduledFuture != null) {
            // cancel(false) lets a tick that is already running finish. The cancelled future stays
            // stored, so the next startProgressUpdate sees it as cancelled and schedules again.
            scheduledFuture.cancel(false);
        }
    }

    /**
     * 进度条更新监听器
     */
    public interface UpdateProgressListener {
        /**
         * 更新进度条
         */
        void onUpdateProgress();
    }
}
