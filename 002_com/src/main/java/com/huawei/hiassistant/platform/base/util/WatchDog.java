/*
 * Turns a long-running message dispatch into a process kill. It parses the start and finish lines
 * printed by Android's Looper message logging. A start line schedules a kill runnable on a
 * dedicated handler thread 20 seconds out, keyed by the dispatch target. The matching finish line
 * removes and cancels that runnable, so only a dispatch that runs past the timeout triggers the
 * kill.
 */
package com.huawei.hiassistant.platform.base.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Printer;

import java.util.HashMap;

/**
 * Watch Dog 开发者调试用
 *
 */
public class WatchDog implements Printer {
    private static final String TAG = "WatchDog";

    /**
     *  设置未消息派发监听的超时时间，超时后调用killProcess
     */
    private static final long TIME_OUT = 20 * 1000L;
    private static final String EVENT_START = ">>>>> Dispatching";
    private static final String EVENT_END = "<<<<< Finished";
    private static volatile WatchDog sInstance;
    private static final Object LOCK = new Object();
    private static final int INDEX_INVALID = -1;
    /**
     * Maps a dispatch key to its pending kill runnable, for the time between the start line and
     * the finish line.
     */
    private HashMap<String, Runnable> watchMap = new HashMap<>();

    private Handler handler;


    private WatchDog() {
        HandlerThread handlerThread = new HandlerThread("watch dog");
        handlerThread.start();
        // getLooper returns null if the thread is not alive. In that case the main looper is used
        // as a fallback.
        Looper looper = handlerThread.getLooper() == null
                ? Looper.getMainLooper() : handlerThread.getLooper();
        handler = new Handler(looper);
    }

    private String callBackKey(String event) {
        // Removes the prefix and cuts at the first colon. For example, ">>>>> Dispatching to
        // Handler (a) {b} null: 7" becomes "Handler (a) {b} null", which matches the finish line
        // for the same message.
        String callBackString = event.replaceAll(">>>>> Dispatching to |<<<<< Finished to ", "");
        int doubleColonIndex = callBackString.indexOf(":");
        if (doubleColonIndex != INDEX_INVALID) {
            return callBackString.substring(0, doubleColonIndex);
        }
        return callBackString;
    }

    public static WatchDog getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new WatchDog();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void println(String eventString) {
        if (eventString.startsWith(EVENT_START)) {
            // The runnable captures the thread that is dispatching, so the stack it logs is that
            // thread's stack.
            Runnable runnable = obtainRunnable(Thread.currentThread());
            String callBackKey = callBackKey(eventString);
            // 回调开始，记录调用方法名
            watchMap.put(callBackKey, runnable);
            handler.postDelayed(runnable, TIME_OUT);
            return;
        }
        if (eventString.startsWith(EVENT_END)) {
            // 回调结束后清除监听
            String callBackKey = callBackKey(eventString);
            // The key must match the one built from the start line, or the pending kill is never
            // cancelled.
            Runnable runnable = watchMap.remove(callBackKey);
            handler.removeCallbacks(runnable);
            return;
        }
        KitLog.debug(TAG, "other event");
    }

    /**
     * Logs the stuck thread's stack trace and then kills the current process.
     */
    private Runnable obtainRunnable(Thread thread) {
        return new Runnable() {
            @Override
            public void run() {
                KitLog.error(TAG,  "Kill self; time out in " + TIME_OUT + "ms in thread ->" + thread.getName());
                KitLog.error(TAG, "watch dog size = " + watchMap.size());
                StackTraceElement[] stackTrace = thread.getStackTrace();
                for (StackTraceElement stackTraceElement : stackTrace) {
                    KitLog.error(TAG, stackTraceElement.toString());
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };
    }

}
