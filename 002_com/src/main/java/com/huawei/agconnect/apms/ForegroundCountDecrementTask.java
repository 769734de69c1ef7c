/*
 * Decrements the activity count. When the count reaches zero, it queues a background transition on
 * the monitor's executor, which checks the count again before switching.
 */
package com.huawei.agconnect.apms;

public class ForegroundCountDecrementTask implements Runnable {
    public final AppStateMonitor monitor;

    public ForegroundCountDecrementTask(AppStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        if (monitor.activityCount.decrementAndGet() == 0) {
            BackgroundTransitionTask task = new BackgroundTransitionTask(monitor);
            monitor.executor.execute(task);
        }
    }
}
