/*
 * Increments the activity count. When the first activity starts while the app is marked as
 * background, it sets the foreground flag and notifies every listener.
 */
package com.huawei.agconnect.apms;

import java.util.HashSet;
import java.util.Set;

public class ForegroundTransitionTask implements Runnable {
    public final AppStateMonitor monitor;

    public ForegroundTransitionTask(AppStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        // Only the step from 0 to 1 triggers this; with two activities already counted, the count
        // goes to 3 and nothing is sent.
        if (monitor.activityCount.incrementAndGet() == 1 && !monitor.foreground.get()) {
            monitor.foreground.set(true);
            Set<AppStateListener> listenersCopy;
            synchronized (monitor.listeners) {
                listenersCopy = new HashSet<>(monitor.listeners);
            }
            AppStateEvent event = new AppStateEvent(monitor);
            for (AppStateListener listener: listenersCopy) {
                listener.onForeground(event);
            }
        }
    }
}
