/*
 * Creates named threads for an executor and gives each one a handler that logs any uncaught
 * throwable with the thread name and its stack trace. Each factory instance numbers its threads
 * from 1 in creation order. Separate instances keep separate counters, so two factories with the
 * same prefix can produce the same names.
 */
package com.huawei.draleria.qqmusic.common;

import com.huawei.draleria.qqmusic.common.utils.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工厂
 *
 */
public class NamedThreadFactory implements ThreadFactory {
    public static final String TAG = "NamedThreadFactory ";

    public static final int INITIAL_VALUE = 1;

    public final AtomicInteger mThreadNumber = new AtomicInteger(INITIAL_VALUE);

    public final String mThreadName;

    /**
     * NamedThreadFactory
     *
     * @param threadName 线程名
     */
    public NamedThreadFactory(String threadName) {
        mThreadName = threadName;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        final Thread thread = new Thread(runnable);
        // With the prefix io, the first call yields io-thread1 and the next io-thread2;
        // getAndIncrement returns the old value atomically, so concurrent calls never share a
        // number.
        thread.setName(mThreadName + "-thread" + mThreadNumber.getAndIncrement());
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                // The thread name is logged with the throwable's stack trace. The thread still ends
                // after this handler returns.
                StringWriter stackTrace = new StringWriter();
                error.printStackTrace(new PrintWriter(stackTrace));
                // The pieces join into the pattern Thread {%s} meet error%n%s, where %n is the
                // platform line separator and Locale.ROOT keeps the output independent of the
                // device locale.
                LogUtils.error(TAG, String.format(Locale.ROOT, "Thread " + "{" + "%s"
                        + "}"
                        + " meet error%n%s", thread.getName(), stackTrace));
            }
        });
        return thread;
    }
}
