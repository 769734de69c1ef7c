/*
 * Helpers that route Runnables to the main thread, a shared worker pool, or the calling thread.
 * runOnThread picks a target by its code, and runOnMain goes through postDelayed. runOnWorker and
 * runAsync share one pool whose executor rethrows task failures, so those failures are not left
 * inside the Future that submit returns.
 */
package app.util5;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * No core threads, no upper bound and a SynchronousQueue mean each submit goes to an idle
     * thread or starts a new one; idle threads end after 60 seconds.
     */
    private static ExecutorService executor = new RethrowingExecutor(
        0, Integer.MAX_VALUE,
        60L, TimeUnit.SECONDS,
        new SynchronousQueue<>());

    // 1: main thread, 2: worker thread, otherwise the current thread
    public static void runOnThread(int where, Runnable runnable) {
        switch (where) {
            case 1:
                runOnMain(runnable);
                break;
            case 2:
                runOnWorker(runnable);
                break;
            default:
                runnable.run();
        }
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        // Runs inline only on the main thread with zero delay, so runOnMain called from the main
        // thread executes at once instead of after queued messages; every other case is posted to
        // the main looper.
        if (Thread.currentThread() == Looper.getMainLooper().getThread() && delayMillis == 0L) {
            runnable.run();
        } else {
            mainHandler.postDelayed(runnable, delayMillis);
        }
    }

    public static void runOnWorker(Runnable runnable) {
        // Only the main thread and threads whose name contains Binder hand off to the pool; any
        // other thread runs the task inline.
        if (Thread.currentThread() == Looper.getMainLooper().getThread() || Thread.currentThread().getName().contains("Binder")) {
            executor.submit(runnable);
        } else {
            runnable.run();
        }
    }

    public static void runOnMain(Runnable runnable) {
        postDelayed(runnable, 0L);
    }

    /**
     * Unlike runOnWorker, this submits even when called from a worker thread.
     */
    public static void runAsync(Runnable runnable) {
        executor.submit(runnable);
    }

    static class RethrowingExecutor extends ThreadPoolExecutor {
        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            Throwable rt = t;
            // submit wraps the task in a FutureTask that stores any exception, so t arrives null;
            // get on the finished future pulls out the cause, which is rethrown wrapped in a
            // RuntimeException on the pool thread, while an interrupt during get leaves rt null
            // and throws nothing.
            if (rt == null && r instanceof Future && ((Future)r).isDone()) {
                try {
                    ((Future)r).get();
                } catch (ExecutionException executionException) {
                    rt = executionException.getCause();
                } catch (InterruptedException ignored) {
                }
            }
            if (rt != null) {
                throw new RuntimeException(rt);
            }
        }

        public RethrowingExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                           TimeUnit unit, BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        }
    }
}
