/*
 * Central threading helper offering three things: a shared five-thread pool for background tasks,
 * a main-thread handler, and one lazily started background HandlerThread whose handler logs slow
 * messages. Tasks from submit keep their Future so that cancelPending can cancel those not yet
 * started; tasks from execute are not tracked. Every pool task passes through SafeRunnable.
 */
package app.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程管理类
 *
 */
public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();

    private static ExecutorService executor = createExecutor();

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Handler backgroundHandler = null;

    /**
     * Holds futures from submit only; it grows until cancelPending clears it.
     */
    private List<Future<?>> futures = new ArrayList<>(10);

    private TaskExecutor(){

    }

    private static ExecutorService createExecutor() {
        // Core and maximum size are both 5 with an unbounded queue, so at most five tasks run at
        // once and the rest wait in order.
        ThreadPoolExecutor commonExecutor = new ThreadPoolExecutor(
                5,                                      // 核心线程数
                5,                                      // 最大线程数
                10,                                     // 线程存活的时间
                TimeUnit.SECONDS,                       // 设置线程的时间单位
                new LinkedBlockingQueue<>(),                  // 设置缓冲队列:
                new NamedThreadFactory2("CommonWorker"));  // 设置线程工厂

        // Lets even core threads exit after 10 idle seconds, so the pool holds no threads when it
        // is unused.
        commonExecutor.allowCoreThreadTimeOut(true);
        return commonExecutor;
    }

    private void cancelAllFutures() {
        synchronized (this) {
            for (Future<?> future : futures) {
                if (!future.isDone()) {
                    // cancel(false) lets running tasks finish; only tasks still queued are kept
                    // from starting.
                    future.cancel(false);
                }
            }
        }
        futures.clear();
    }

    /**
     * 派发任务to主线程
     * @param runnable 需要执行的任务
     */
    public static void runOnMainThread(Runnable runnable) {
        if (null == runnable) {
            return;
        }
        // On the main thread the task runs at once instead of being queued behind messages already
        // posted.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
            return;
        }
        mainHandler.post(runnable);
    }

    /**
     * 提交任务
     *
     * @param runnable 待执行的任务
     */
    public synchronized void execute(Runnable runnable) {
        executor.execute(new SafeRunnable(runnable));
    }

    /**
     * 获取后台任务，HandlerThread
     *
     * @return 后台HandlerThread对应的Handler获取
     */
    public Handler getBackgroundHandler() {
        // The class-level lock means only one HandlerThread is ever started, even when first calls
        // happen concurrently.
        synchronized (TaskExecutor.class) {
            if (backgroundHandler == null) {
                HandlerThread handlerThread = new HandlerThread("CarBackgroundHandle",
                        Process.THREAD_PRIORITY_BACKGROUND);
                handlerThread.start();
                // Messages on this handler taking more than 10 ms are logged.
                backgroundHandler = new SlowMessageHandler(handlerThread.getLooper()).setSlowThreshold(10);
            }
            return backgroundHandler;
        }
    }

    /**
     * 释放 submit 提交的任务
     */
    public synchronized void cancelPending() {
        // After a shutdown nothing is cancelled, and the futures list is left as it is.
        if (executor.isShutdown()) {
            return;
        }

        cancelAllFutures();
    }

    /**
     * 提交任务，如果 cancelPending 方法 会将该任务释放
     *
     * @param runnable 任务
     */
    public synchronized void submit(Runnable runnable) {
        Future<?> future = executor.submit(new SafeRunnable(runnable));
        futures.add(future);
    }

    /**
     * 获取单例对象
     * @return 单例对象
     */
    public static TaskExecutor getInstance() {
        return instance;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    private static class SlowMessageHandler extends Handler {
        private long slowThreshold = 10;
        private long dispatchStartTime = 0;

        SlowMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Example: a message dispatched at uptime 1000 ms that returns at 1025 ms takes 25 ms.
            // That is above the 10 ms threshold, so a warning with the thread name and the message
            // is logged.
            dispatchStartTime = SystemClock.uptimeMillis();
            super.dispatchMessage(msg);
            long consumeTime = SystemClock.uptimeMillis() - dispatchStartTime;
            if (consumeTime > slowThreshold) {
                DraleRiaLog.warn("CarHandler ", getLooper().getThread().getName()
                        + " running too long, use " + consumeTime + "  " + msg.toString());
            }
            dispatchStartTime = 0;
        }


        public SlowMessageHandler setSlowThreshold(long slowThreshold) {
            this.slowThreshold = slowThreshold;
            return this;
        }
    }
}
