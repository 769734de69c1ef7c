package com.huawei.agconnect.apms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app goes to the background only while no activity is started.
 */
public class BackgroundTransitionTaskTest {
    @Test
    public void activityStartedBeforeTheQueuedTransitionRunsKeepsTheAppInForeground() throws Exception {
        AppStateMonitor monitor = new AppStateMonitor();
        AtomicInteger backgroundEvents = new AtomicInteger();
        monitor.addListener(new AppStateListener() {
            @Override
            public void onForeground(AppStateEvent event) {
            }

            @Override
            public void onBackground(AppStateEvent event) {
                backgroundEvents.incrementAndGet();
            }
        });
        new ForegroundTransitionTask(monitor).run();

        // As on a rotation: the last activity stops and the next one starts before the queued task runs.
        CountDownLatch held = new CountDownLatch(1);
        monitor.executor.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        new ForegroundCountDecrementTask(monitor).run();
        new ForegroundTransitionTask(monitor).run();
        held.countDown();
        monitor.executor.submit(() -> { }).get();

        assertEquals(0, backgroundEvents.get());
        assertFalse(monitor.isBackground());
    }
}
