/*
 * Runs queued tasks one at a time on a single background thread. Callers put Runnables into an
 * unbounded blocking queue. startTakeLoop hands one TakeRunnable to a single-thread executor,
 * which waits on take and runs each task in order. It logs and swallows RuntimeExceptions, so one
 * failing task does not end the loop. stopTakeLoop sets the stop flag and interrupts the loop
 * thread, and a later startTakeLoop starts a new loop on the same queue; tasks queued while no
 * loop runs wait, and clear drops them.
 */
package com.huawei.hiai.pdk.dataupload.image;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Distribute task to upload queue
 */
public class ImageUploadDispatcher {
    private static final String TAG = "ImageUploadDispatcher";

    /**
     * Created without a capacity, so put waits only if interrupted, never for space.
     */
    private BlockingQueue<Runnable> mBlockingQueue = new LinkedBlockingQueue<>();
    /**
     * One thread, so a loop started after a stop runs only once the previous loop's run has
     * returned.
     */
    private Executor mSingleExecutors = Executors.newSingleThreadExecutor();
    /**
     * Non-null while a loop is considered active; read and written only inside the synchronized
     * start and stop methods.
     */
    private TakeRunnable mTakeRunnable;

    /**
     * Put task to queue
     *
     * @param runnable runnable
     */
    public void put(Runnable runnable) {
        // On interruption the task is not queued and is only logged.
        try {
            mBlockingQueue.put(runnable);
        } catch (InterruptedException e) {
            HiAILog.e(TAG, "Put occurs InterruptedException.");
        }
    }

    /**
     * Start loop thread
     */
    public synchronized void startTakeLoop() {
        // The null check means repeated calls start just one loop.
        if (mTakeRunnable == null) {
            mTakeRunnable = new TakeRunnable(mBlockingQueue);
            mSingleExecutors.execute(mTakeRunnable);
        }
    }

    /**
     * Stop queue
     */
    public synchronized void stopTakeLoop() {
        if (mTakeRunnable != null) {
            // Clearing the field lets the next startTakeLoop create a fresh loop.
            mTakeRunnable.stop();
            mTakeRunnable = null;
        }
    }

    /**
     * Clear queue
     */
    public void clear() {
        mBlockingQueue.clear();
    }

    /**
     * Get queue size
     *
     * @return int for queue size
     */
    public int getQueueSize() {
        return mBlockingQueue.size();
    }

    private class TakeRunnable implements Runnable {
        private static final String TAG = "TakeRunnable";
        private Thread mThread;

        private BlockingQueue<Runnable> mBlockingQueue;

        /**
         * Volatile so a stop from another thread is seen by the loop thread.
         */
        private volatile boolean isStop = false;

        TakeRunnable(BlockingQueue<Runnable> blockingQueue) {
            mBlockingQueue = blockingQueue;
        }

        @Override
        public void run() {
            try {
                // Recorded so stop can interrupt a take that is blocked waiting.
                mThread = Thread.currentThread();
                while (!isStop) {
                    // Blocks until a task arrives; an interrupt here exits the loop through the
                    // outer catch.
                    Runnable runnable = mBlockingQueue.take();
                    HiAILog.i(TAG, "TakeRunnable loop next.");
                    try {
                        runnable.run();
                    } catch (RuntimeException e) {
                        HiAILog.e(TAG, "TakeRunnable task occurs RuntimeException.");
                    }
                }
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "TakeRunnable run  occurs InterruptedException");
            }
            HiAILog.i(TAG, "TakeRunnable run end.");
        }

        /**
         * Without a recorded thread only the flag is set, and run then exits at its first check.
         * An interrupt during a task reaches that task, and the loop exits after it returns.
         */
        public void stop() {
            // mark stopped even if the loop has not started yet
            isStop = true;
            Thread thread = mThread;
            if (thread != null) {
                thread.interrupt();
            }
        }
    }
}
