/*
 * Holds a lazily created, process-wide pair of executors: a fixed-size pool for immediate tasks
 * and a scheduled pool for delayed ones. Both are sized at twice the CPU count plus one, for
 * example 9 threads on 4 cores.
 */
package com.huawei.hiai.tts.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * TtsSdk ThreadPool
 */
public class TtsSdkThreadPool {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final int THREAD_POOL_MAX_LENGTH = CPU_COUNT * 2 + 1;

    private final ExecutorService mThreadPool;

    private final ScheduledExecutorService mScheduledPool;

    private TtsSdkThreadPool() {
        // Core size equals maximum size with an unbounded LinkedBlockingQueue, so extra tasks wait
        // in the queue, the pool never grows past THREAD_POOL_MAX_LENGTH, and the zero keep-alive
        // does not affect core threads.
        mThreadPool = new ThreadPoolExecutor(THREAD_POOL_MAX_LENGTH,
                THREAD_POOL_MAX_LENGTH,
                0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>());

        mScheduledPool = new ScheduledThreadPoolExecutor(THREAD_POOL_MAX_LENGTH);
    }

    public static TtsSdkThreadPool getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * execute
     *
     * @param r Runnable
     */
    public void execute(Runnable r) {
        // Null tasks are dropped without any log.
        if (r != null) {
            mThreadPool.execute(r);
        }
    }

    /**
     * executeDelay
     *
     * @param r     Runnable
     * @param delay long
     */
    public void executeDelay(Runnable r, long delay) {
        if (r != null) {
            // The delay is counted in seconds, not milliseconds.
            mScheduledPool.schedule(r, delay, TimeUnit.SECONDS);
        }
    }

    /**
     * The holder is loaded on the first getInstance call, so both pools and their threads are
     * created then, and class initialization yields a single instance.
     */
    private static final class InstanceHolder {
        private static final TtsSdkThreadPool INSTANCE = new TtsSdkThreadPool();
    }
}
