/*
 * Gives the process shared execution helpers through a single instance: a fixed pool of five
 * workers for background tasks, a lazily started background HandlerThread whose handler logs slow
 * messages, and a main-thread Handler. executeRunnable submits tasks and keeps their futures so
 * that releaseThreadPool can cancel the ones not yet done. The executor and the UI handler are
 * static fields created when the class loads.
 */
package com.huawei.draleria.qqmusic.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import com.huawei.draleria.qqmusic.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理类
 *
 */
public class ThreadPoolManager {
    public static final String TAG = "ThreadPoolManager ";

    public static final int THREAD_LIMIT = 10;

    public static final int MAX_THREAD_COUNT = 5;

    public static final int KEEP_ALIVE_TIME = 10;

    public static final long MAX_RUNNING_TIME = 10;

    public static Handler sBackgroundHandler;

    public static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    public static ExecutorService sExecutor = buildExecutorService();

    public static Handler sUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the futures of submitted tasks; the initial capacity of ten only sizes the list and
     * does not limit how many tasks can be queued.
     */
    public List<Future<?>> mFutureTaskList = new ArrayList<>(THREAD_LIMIT);

    public static ExecutorService buildExecutorService() {
        // Core and maximum size are both five and the queue is unbounded, so at most five tasks
        // run at once and the rest wait; the pool never adds a sixth thread.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(MAX_THREAD_COUNT, MAX_THREAD_COUNT,
                KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Lets even the core threads exit after ten idle seconds, so an unused pool holds no
        // threads.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /**
     * 获取线程池管理代理类的实例
     *
     * @return 线程池管理类的实例
     */
    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    /**
     * 执行线程
     *
     * @param runnable 任务代码
     */
    public synchronized void executeRunnable(Runnable runnable) {
        // The wrapper lets a null runnable be queued; it runs as a no-op. Finished tasks are
        // dropped from the list, which keeps only those that releaseThreadPool may still cancel.
        mFutureTaskList.removeIf(Future::isDone);
        mFutureTaskList.add(sExecutor.submit(new CarTaskRunnable(runnable)));
    }

    private void clearPoolRunnable() {
        // 判断任务是否执行完毕，如果未执行完毕，则执行取消操作
        synchronized (this) {
            for (Future<?> future : mFutureTaskList) {
                if (!future.isDone()) {
                    // cancel(false) does not interrupt a task already running; it only keeps
                    // queued ones from starting.
                    future.cancel(false);
                }
            }
        }
        // 清空任务列表
        mFutureTaskList.clear();
    }

    /**
     * 获取到后台线程
     *
     * @return Handler
     */
    public Handler getBackgroundHandler() {
        synchronized (ThreadPoolManager.class) {
            // Creation runs under the class lock, so concurrent first callers start only one
            // HandlerThread, and all later calls get the same handler.
            if (null == sBackgroundHandler) {
                final HandlerThread handlerThread = new HandlerThread("BackgroundHandle",
                        Process.THREAD_PRIORITY_BACKGROUND);
                handlerThread.start();
                // The limit is compared against differences of SystemClock.uptimeMillis, so ten
                // means ten milliseconds.
                sBackgroundHandler = new MessageHandler(handlerThread.getLooper()).setMaxRunningTime(
                        MAX_RUNNING_TIME);
            }
            return sBackgroundHandler;
        }
    }

    /**
     * 获取UI线程
     *
     * @return Handler
     */
    public Handler getUiHandler() {
        return sUiHandler;
    }

    /**
     * 获取当前线程是不是MainThread
     *
     * @return 当前线程是不是MainThread
     */
    public boolean isMainThread() {
        Thread currentThread = Thread.currentThread();
        Thread mainThread = Looper.getMainLooper().getThread();
        return mainThread == currentThread;
    }

    /**
     * 取消线程池中未完成的任务
     */
    public synchronized void releaseThreadPool() {
        if (sExecutor.isShutdown()) {
            return;
        }
        clearPoolRunnable();
    }

    /**
     * 执行只在主线程中执行的任务
     *
     * @param runnable 执行的任务
     */
    public void runOnUiThread(final Runnable runnable) {
        if (runnable == null) {
            LogUtils.warn(TAG, "The runnable is null");
            return;
        }

        // On the main thread the task runs at once, inside the caller; on any other thread it is
        // queued on the main looper and runs later.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            getUiHandler().post(runnable);
        }
    }

    /**
     * 统计消息处理耗时，如果有超时就打印日志
     *
     * 统计消息处理耗时，使分析耗时情况变得可能
     *
     */
    public static class MessageHandler extends Handler {
        public static final String TAG = "MessageHandler ";

        public long mMaxRunningTime = MAX_RUNNING_TIME;

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            long start = SystemClock.uptimeMillis();

            super.dispatchMessage(msg);

            // Example: a message whose dispatch takes 25 ms exceeds the 10 ms limit and logs a
            // warning with the thread name and the message; one that takes exactly 10 ms does not.
            long runningTime = SystemClock.uptimeMillis() - start;
            if (runningTime > mMaxRunningTime) {
                LogUtils.warn(TAG, getLooper().getThread().getName() + " running too long, "
                        + "use " + runningTime + (msg == null ? "" : msg.toString()));
            }
        }

        /**
         * Returns this so the limit can be set in the same expression that creates the handler.
         */
        public MessageHandler setMaxRunningTime(long runningTime) {
            mMaxRunningTime = runningTime;
            return this;
        }
    }
}
