/*
 * Runs after the activity count reaches zero. If no activity has started since, it tells every
 * listener the app went to the background and then clears the foreground flag.
 */
package com.huawei.agconnect.apms;

import java.util.HashSet;
import java.util.Set;

public class BackgroundTransitionTask implements Runnable {
    public final AppStateMonitor monitor;

    public BackgroundTransitionTask(AppStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        // An activity started after this task was queued keeps the app in the foreground.
        if (monitor.activityCount.get() == 0 && monitor.foreground.get()) {
            // go background
            Set<AppStateListener> listenersCopy;
            // Copying the listeners under the lock lets callbacks run without holding it, and
            // additions made during notification do not change this loop.
            synchronized (monitor.listeners) {
                listenersCopy = new HashSet<>(monitor.listeners);
            }
            AppStateEvent event = new AppStateEvent(monitor);
            for (AppStateListener listener: listenersCopy) {
                listener.onBackground(event);
            }
            // The flag is cleared only after every listener has returned.
            monitor.foreground.set(false);
        }
    }
}
