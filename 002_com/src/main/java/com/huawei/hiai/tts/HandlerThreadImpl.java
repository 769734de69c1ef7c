/*
 * Owns one background HandlerThread and a Handler bound to its Looper, so posted Runnables run in
 * order on that thread. initHandlerThread must be called first, because execute silently drops
 * work while no handler exists. releaseHandlerThread clears pending work and stops the thread, and
 * a later init can start a new one.
 */
package com.huawei.hiai.tts;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.huawei.hiai.tts.utils.TLog;

public class HandlerThreadImpl {

    private static final String TAG = "HandlerThreadImpl";

    private Handler handler;
    private HandlerThread handlerThread;
    private String handlerThreadName;

    public void execute(Runnable runnable) {
        Handler currentHandler = handler;
        if (currentHandler != null) {
            currentHandler.post(runnable);
        }
    }

    public void initHandlerThread(String name, int priority) {
        this.handlerThreadName = name;
        // Reuses a running thread and starts a new one only when none exists or the previous one
        // has died.
        if (!isAlive()) {
            handlerThread = new HandlerThread(handlerThreadName, priority);
            handlerThread.start();
            TLog.i(TAG, "initHandlerThread new HandlerThread success, name: " + handlerThreadName);
        }
        if (handler == null) {
            Looper looper = handlerThread.getLooper();
            // getLooper waits for the started thread's looper and returns null only if the thread
            // is not alive, in which case the Handler binds to the calling thread's Looper
            // instead.
            handler = looper == null ? new Handler() : new Handler(looper);
            TLog.i(TAG, "initHandlerThread new Handler success, name: " + handlerThreadName);
        }
    }

    public void releaseHandlerThread(long waitTime) {
        synchronized (LOCK) {
            removeCallbacksAndMessages();
            handler = null;
            // The queue is already cleared, so quitSafely stops at once. The join waits at most
            // waitTime ms, and the reference is dropped even if the thread is still finishing.
            if (isAlive()) {
                handlerThread.quitSafely(); // 已清空消息
                try {
                    handlerThread.join(waitTime);
                } catch (InterruptedException ignored) {
                    TLog.e(TAG, "releaseHandlerThread join InterruptedException: " + ignored.getMessage());
                }
                handlerThread = null;
                TLog.i(TAG, "releaseHandlerThread success, name: " + handlerThreadName);
            }
        }
    }

    public void removeCallbacksAndMessages() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            TLog.i(TAG, "removeCallbacksAndMessages success, name: " + handlerThreadName);
        }
    }

    private boolean isAlive() {
        return handlerThread != null && handlerThread.isAlive();
    }

    public static final long JOIN_WAIT_TIME = 100; // 100ms

    private static final Object LOCK = new Object();
}
