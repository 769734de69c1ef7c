/*
 * A process-wide thread pool, created lazily on the first getInstance call through the holder
 * class, whose class initialization makes creation thread-safe; execute and submit both forward to
 * one shared executor.
 */
package com.huawei.voice.cs.util;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtil {
    private static final int CORE_POOL_SIZE = 3;
    private static final int MAXIMUM_POOL_SIZE = 5;
    private ThreadPoolExecutor mExecutor = null;

    private void createThreadPoolExecutor() {
        // Three core threads feed from an unbounded queue, so extra tasks wait there and the pool
        // does not grow beyond three threads; rejected tasks are dropped silently.
        this.mExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(), Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.DiscardPolicy());
    }

    private ThreadPoolUtil() {
        createThreadPoolExecutor();
    }

    private static class SingletonHolder {
        private static final ThreadPoolUtil INSTANCE = new ThreadPoolUtil();

        private SingletonHolder() {
        }
    }

    public static ThreadPoolUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void execute(Runnable command) {
        this.mExecutor.execute(command);
    }

    /**
     * Unlike with execute, a task's exception is captured in the returned Future.
     */
    Future<?> submit(Runnable task) {
        return this.mExecutor.submit(task);
    }
}
