package com.huawei.hiassistant.platform.base.fullduplex;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * 全双工线程操作管理
 *
 */

public class FullDuplexThread {
    private static final String TAG = "FullDuplexThread";
    /**
     * mHandler stays null if no looper is obtained. All methods then return false or do nothing
     * instead of throwing.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private static class SingletonHolder {
        private static final FullDuplexThread INSTANCE = new FullDuplexThread();
    }
    private FullDuplexThread() {
        // The thread starts once, on first use of the singleton, and is never quit here. All
        // posted work runs one item at a time on this single background thread.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        Looper looper = mHandlerThread.getLooper();
        if (looper != null) {
            mHandler = new Handler(looper);
        }
    }

    public static FullDuplexThread getInstance() {
        return FullDuplexThread.SingletonHolder.INSTANCE;
    }

    /**
     * Posts a runnable to a handler, to be executed immediately.
     *
     * @param runnable The Runnable that will be executed.
     *
     * @return Returns true if the Runnable was successfully placed in to the
     *         message queue.  Returns false on failure, usually because the
     *         looper processing the message queue is exiting.
     */
    public boolean post(Runnable runnable) {
        if (mHandler != null && runnable != null) {
            KitLog.debug(TAG, "postDelayed runnable= {} ", runnable);
            // A zero delay queues the runnable behind messages already due. It runs later on the
            // handler thread, never synchronously in the caller.
            return mHandler.postDelayed(runnable, 0);
        }
        return false;
    }

    /**
     * Posts a runnable to a handler, to be executed after a delay.
     *
     * @param runnable The Runnable that will be executed.
     * @param delayMillis The delay (in milliseconds) until the Runnable will be executed.
     *
     * @return Returns true if the Runnable was successfully placed in to the
     *         message queue.  Returns false on failure, usually because the
     *         looper processing the message queue is exiting.  Note that a
     *         result of true does not mean the Runnable will be processed --
     *         if the looper is quit before the delivery time of the message
     *         occurs then the message will be dropped.
     */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        if (mHandler != null && runnable != null) {
            KitLog.debug(TAG, "postDelayed runnable= {} , delayMills = {}", runnable, delayMillis);
            return mHandler.postDelayed(runnable, delayMillis);
        }
        return false;
    }

    /**
     * Removes pending posts of the given Runnable from the message queue.
     * Messages that are already being processed are not affected.
     */
    public void removeCallbacks(Runnable runnable) {
        if (mHandler != null && runnable != null) {
            KitLog.debug(TAG, "removeCallbacks runnable= {}", runnable);
            // This removes only pending posts of this same Runnable instance. A different object
            // doing the same work is not matched.
            mHandler.removeCallbacks(runnable);
        }
    }
}
