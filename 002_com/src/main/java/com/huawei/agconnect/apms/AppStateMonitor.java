/*
 * Holds the shared state for foreground and background tracking: a count of started activities, a
 * foreground flag and the registered listeners. It also owns a single-thread executor that the
 * transition tasks use.
 */
package com.huawei.agconnect.apms;

import app.thread.NamedThreadFactory2;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class AppStateMonitor {
    public static AppStateMonitor instance;
    public final Set<AppStateListener> listeners = new HashSet<>();
    public AtomicBoolean foreground = new AtomicBoolean(false);
    public AtomicLong activityCount = new AtomicLong(0);

    /**
     * A single worker runs submitted tasks one at a time, in the order they were submitted.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory2(
            "AppStateMonitor"));

    public static AppStateMonitor getInstance() {
        if (instance == null) {
            instance = new AppStateMonitor();
        }
        return instance;
    }

    public void addListener(AppStateListener listener) {
        // The set's own lock guards it, and the transition tasks copy the set under this same
        // lock.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public boolean isBackground() {
        return !foreground.get();
    }
}
