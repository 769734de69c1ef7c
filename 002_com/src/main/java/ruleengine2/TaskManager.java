/*
 * Wraps a fixed pool of five threads with an unbounded queue. submitTask queues runnables for the
 * rule handler, and shutdown stops the pool by interrupting running tasks and dropping queued
 * ones.
 */
package ruleengine2;

import app.util3.DraleRiaLog;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 用于管理任务
 */
public class TaskManager {
    private static final String TAG = "--module_RuleEngine TaskManager ";

    private static final int THREAD_POOL_THREAD_NUM = 5;

    private static final long KEEP_ALIVE_TIME = 10L;

    /**
     * 线程池
     */
    private ThreadPoolExecutor executor;

    public TaskManager() {
        // Core and maximum sizes are both 5 and the queue is unbounded, so the pool never grows
        // past five threads. The 10-second keep-alive applies only to threads above the core size.
        executor = new ThreadPoolExecutor(
                THREAD_POOL_THREAD_NUM, THREAD_POOL_THREAD_NUM,
                KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());
    }

    /**
     * 关闭当前的任务
     */
    public void shutdown() {
        // A second shutdown call returns early.
        if (executor.isShutdown()) {
            return;
        }
        executor.shutdownNow();
    }

    /**
     * 提交任务
     *
     * @param task 待执行的任务
     */
    public void submitTask(Runnable task) {
        if (task == null) {
            DraleRiaLog.warn(TAG, "summitTask task is null.");
            return;
        }
        // The returned future is checked once, right after submit, and nothing else keeps it.
        Future<?> future = executor.submit(task);
        if (future.isCancelled()) {
            DraleRiaLog.warn(TAG, "summitTask task " + task + ", is cancelled!");
        }
    }
}
