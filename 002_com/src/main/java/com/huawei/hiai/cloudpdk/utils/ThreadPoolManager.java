/*
 * Provides one process-wide thread pool, created on the first getInstance call through a holder
 * class, and callers hand it Runnable tasks with fixedExecute. Its threads come from a factory
 * that names them, logs uncaught exceptions and makes them non-daemon.
 */
package com.huawei.hiai.cloudpdk.utils;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * execute Thread Pool
 *
 */
public class ThreadPoolManager {
    // Keep-alive time in minutes
    private static final int KEEP_ALIVE_TIME = 1;

    // 核心线程数
    private static final int CORE_THREAD_SIZE = 4;

    // 最大线程数
    private static final int MAXIMUM_POOL_SIZE = 16;

    // 线程池名称前缀
    private static final String THREAD_POOL_NAME_PREFIX = "PDK";

    /**
     * Because the queue is unbounded, extra tasks wait in it rather than starting threads beyond
     * the 4 core ones, so the pool does not grow toward 16; core threads are not timed out.
     */
    private final ExecutorService fixedExecutorService = new ThreadPoolExecutor(CORE_THREAD_SIZE,
            MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.MINUTES, new LinkedBlockingQueue<>(),
            new CusThreadFactory(THREAD_POOL_NAME_PREFIX));

    /**
     * 静态内部类保证只有在第一次加载该类时，才会初始化一个新的ThreadPoolManager
     */
    private static final class ThreadPoolManagerHolder {
        /**
         * Initialised the first time the holder class is used, which JVM class initialisation
         * makes thread-safe without locking.
         */
        private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

    private ThreadPoolManager() {
    }

    /**
     * get only one single ThreadPoolManager instance static
     *
     * @return ThreadPoolManager
     */
    public static ThreadPoolManager getInstance() {
        return ThreadPoolManagerHolder.INSTANCE;
    }

    /**
     * fix Thread Pool Execute
     *
     * @param runnable runnable
     */
    public void fixedExecute(Runnable runnable) {
        // Returns at once; the task runs later on a pool thread, and it is queued rather than
        // rejected when all threads are busy.
        fixedExecutorService.execute(runnable);
    }

    private static class CusThreadFactory implements ThreadFactory {
        private static final String TAG = "CusThreadFactory";
        private static final String SPACING = "-";
        private static final String NAME_PREFIX_THREAD = "-thread-";
        /**
         * Shared by every factory, so each new factory takes the next pool number: the first gets
         * the prefix PDK-1-thread-.
         */
        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        /**
         * Per-factory counter giving names PDK-1-thread-1, PDK-1-thread-2 and so on.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup threadGroup;
        private final String namePrefix;

        CusThreadFactory(String threadPoolPrefixName) {
            SecurityManager manager = System.getSecurityManager();
            // Threads join the security manager's group when one is installed, otherwise the group
            // of the thread creating the factory.
            threadGroup = (manager != null
                    ? manager.getThreadGroup()
                    : Thread.currentThread().getThreadGroup());
            namePrefix =
                    threadPoolPrefixName + SPACING + POOL_NUMBER.getAndIncrement() + NAME_PREFIX_THREAD;
        }

        /**
         * 自定义线程池线程名称添加前缀
         *
         * @param runnable runnable
         * @return thread
         */
        @Override
        public Thread newThread(Runnable runnable) {
            // A stack size of 0 leaves the platform default.
            final Thread thread = new Thread(threadGroup, runnable,
                    namePrefix + threadNumber.getAndIncrement(), 0);
            // Only the thread name is logged, not the exception itself.
            thread.setUncaughtExceptionHandler((t, e) ->
                    HiAILog.e(TAG,t.getName() + " occurs exception."));
            // A new thread inherits daemon status from its creator, so this keeps pool threads
            // non-daemon whichever thread triggered their creation.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            return thread;
        }
    }
}
