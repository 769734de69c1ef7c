package com.huawei.hiassistant.platform.base.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * iassistant thread pool
 */
public class IassistantThreadPool {
    private static final String TAG = "IassistantThreadPool";
    private static final int TWO = 2;
    private static final int THREAD_TIMEOUT = 60;

    private final ExecutorService mThreadPool;
    private HandlerThread mHandlerThread;

    private Handler mHandler;

    /**
     * Adds a piece of Runnable to the thread pool for execution
     *
     * @param r Runnable
     */
    public void execute(Runnable r) {
        if (r != null) {
            KitLog.debug(TAG, "execute runnable in thread pool");
            mThreadPool.execute(r);
        }
    }

    /**
     * Added a timed Runnable to the thread pool for execution
     *
     * @param runnable Runnable
     * @param delay long
     * @return boolean
     */
    public boolean postDelayed(Runnable runnable, long delay) {
        // Delayed tasks run one at a time on the single HandlerThread, not in the pool. Returns
        // false when no Handler could be created or runnable is null.
        if (mHandler == null || runnable == null) {
            return false;
        }
        return mHandler.postDelayed(runnable, delay);
    }

    /**
     * Revoke delay task
     *
     * @param runnable Runnable
     */
    public void removeCallbacks(Runnable runnable) {
        if (mHandler == null || runnable == null) {
            return;
        }
        mHandler.removeCallbacks(runnable);
    }

    /**
     * Add the callable to the thread pool for execution
     *
     * @param callable Callable<T>
     * @return Future<T>
     */
    public <T> Future<T> submit(Callable<T> callable) {
        KitLog.debug(TAG, "submitted task to thread pool");
        // Unlike execute, a null callable is not filtered here; ExecutorService.submit throws
        // NullPointerException for it.
        return mThreadPool.submit(callable);
    }

    private IassistantThreadPool() {
        int coreNum = Runtime.getRuntime().availableProcessors();
        LinkedBlockingDeque<Runnable> workQueue = new LinkedBlockingDeque<>();
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                // The suffix is the creation time in nanoseconds, e.g.
                // IassistantThreadPool-123456789.
                thread.setName(TAG + "-" + System.nanoTime());
                return thread;
            }
        };
        // The work queue is unbounded, so the pool stays at coreNum threads and extra tasks wait
        // in the queue. The maximum (17 on 8 cores) only applies if the queue refuses a task.
        // DiscardPolicy drops any rejected task without an error.
        mThreadPool = new ThreadPoolExecutor(coreNum, coreNum * TWO + 1, THREAD_TIMEOUT, TimeUnit.SECONDS,
            workQueue, threadFactory, new ThreadPoolExecutor.DiscardPolicy());
        mHandlerThread = new HandlerThread(TAG + "-HandlerThread");
        mHandlerThread.start();
        // getLooper waits for the started thread's Looper and returns null if it has none. In that
        // case mHandler stays null and postDelayed always returns false.
        Looper looper = mHandlerThread.getLooper();
        if (looper != null) {
            mHandler = new Handler(looper);
        }
    }

    /**
     * Invoke the IassistantThreadPool object
     *
     * @return IassistantThreadPool
     */
    public static IassistantThreadPool getInstance() {
        return IassistantThreadPool.SingletonHolder.INSTANCE;
    }

    /**
     * Holds the IassistantThreadPool object
     */
    private static class SingletonHolder {
        /**
         * The holder class is initialised on the first getInstance call, and the JVM runs that
         * initialisation only once.
         */
        private static final IassistantThreadPool INSTANCE = new IassistantThreadPool();
    }
}
