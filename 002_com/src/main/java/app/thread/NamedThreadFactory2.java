/*
 * Creates threads named prefix-threadN, with N counting up from 1 for each factory. Any uncaught
 * exception is logged with the thread name and the full stack trace.
 */
package app.thread;

import app.util3.DraleRiaLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory2 implements ThreadFactory {
    private final String namePrefix;

    private final AtomicInteger threadCounter = new AtomicInteger(1);

    public NamedThreadFactory2(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable task) {
        Thread thread = new Thread(task);
        // getAndIncrement is atomic, so concurrent calls never share a number.
        thread.setName(namePrefix + "-thread" + threadCounter.getAndIncrement());
        thread.setUncaughtExceptionHandler((t, e) -> logUncaughtException(thread, t, e));
        return thread;
    }

    /**
     * Writes the thread's name together with the throwable's stack trace.
     */
    private static void logUncaughtException(Thread thread, Thread t, Throwable e) {
        StringWriter stackTrace = new StringWriter();
        e.printStackTrace(new PrintWriter(stackTrace));
        // Locale.ROOT keeps the formatting independent of the device locale, and %n puts a line
        // separator before the trace.
        DraleRiaLog.error("NamedThreadFactory ", String.format(Locale.ROOT, "Thread {%s} meet error%n%s", thread.getName(), stackTrace));
    }

}
