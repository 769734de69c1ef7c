package com.huawei.perception.reasoning;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.stream.Collectors;

/**
 * 通用日志打印类
 */
public class PerceptionLog {
    private static final String TAG_PREFIX = "Perception:";
    /**
     * At INFO, info, warn and error are written, while infof, which needs DEBUG, is skipped.
     */
    private static int LOG_LEVEL = Log.INFO;
    private static final int MAX_BUFFER_LINES_UNUSED = 500;
    private static final int MAX_LINE_LENGTH_UNUSED = 512;
    private static final String RELEASE_TAG_UNUSED = "hwRelease";
    private static final String DATE_FORMAT = "MM-dd HH:mm:ss.SSS";
    private static final String SEPARATOR = " ";
    /**
     * Every message that passes the level check is added here. The buffer is emptied only by
     * getLogBuffer; once it holds MAX_BUFFER_LINES_UNUSED lines, the oldest line is dropped.
     */
    private static final Queue<String> LOG_BUFFER = new BufferedLogQueue();

    /**
     * Each element is cast to String when added, so adding a non-String element throws
     * ClassCastException.
     */
    private static class BufferedLogQueue extends LinkedList {
        public boolean addLine(String line) {
            return super.add(line);
        }

        @Override
        public boolean add(Object element) {
            return addLine((String) element);
        }
    }

    /**
     * Logger.error。
     *
     * @param  tag      日志 TAG
     * @param  content  日志内容
     * @param  throwable 异常信息
     */
    public static void errorWithThrowable(String tag, String content, Throwable throwable) {
        // 根据 level 过滤日志
        if (LOG_LEVEL <= Log.ERROR) {
            appendToBuffer(tag, content);
            Log.e(TAG_PREFIX + tag, content, throwable);
        }
    }

    /**
     * Logger.warn
     *
     * @param  tag      日志 TAG
     * @param  content  日志内容
     */
    public static void warn(String tag, String content) {
        // 根据 level 过滤日志
        if (LOG_LEVEL <= Log.WARN) {
            appendToBuffer(tag, content);
            Log.w(TAG_PREFIX + tag, content);
        }
    }

    /**
     * Logger.error
     *
     * @param  tag      日志 TAG
     * @param  content  日志内容
     */
    public static void error(String tag, String content) {
        // 根据 level 过滤日志
        if (LOG_LEVEL <= Log.ERROR) {
            appendToBuffer(tag, content);
            Log.e(TAG_PREFIX + tag, content);
        }
    }

    /**
     * Synchronized on the class, the same lock getLogBuffer holds while it copies and clears, so
     * no line is lost between the copy and the clear.
     */
    private static synchronized void appendToBuffer(String tag, String content) {
        String currentDateTime = formatTimestamp();
        int processId = android.os.Process.myPid();
        long threadId = Thread.currentThread().getId();
        // Line layout is time, process id, thread id, tag and content, separated by spaces.
        String logLine = currentDateTime + SEPARATOR + processId + " " + threadId + SEPARATOR + tag + ": " + content;
        while (LOG_BUFFER.size() >= MAX_BUFFER_LINES_UNUSED) {
            LOG_BUFFER.poll();
        }
        LOG_BUFFER.add(logLine);
    }

    private static String formatTimestamp() {
        // A new formatter is created for each call because SimpleDateFormat instances are not
        // thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        return sdf.format(date);
    }

    /**
     * Logger.info
     *
     * @param  tag      日志 TAG
     * @param  content  日志内容
     */
    public static void info(String tag, String content) {
        // 根据 level 过滤日志
        if (LOG_LEVEL <= Log.INFO) {
            appendToBuffer(tag, content);
            Log.i(TAG_PREFIX + tag, content);
        }
    }

    /**
     * Format-string based version of #info, only printed at debug level
     *
     * @param  tag      日志 TAG
     * @param  format   日志格式
     * @param  args     格式参数
     */
    public static void infof(String tag, String format, Object... args) {
        // Only printed when the level is DEBUG or lower, although it logs at info priority. The
        // arguments are formatted only when the message is printed.
        if (LOG_LEVEL <= Log.DEBUG) {
            String message = String.format(Locale.ROOT, format, args);
            appendToBuffer(tag, message);
            Log.i(TAG_PREFIX + tag, message);
        }
    }

    /**
     * 获取缓冲区日志，并清空缓冲区
     *
     * @return 按行拼接的日志信息
     */
    public static String getLogBuffer() {
        // This line bypasses LOG_LEVEL and is not added to the buffer.
        Log.d(TAG_PREFIX, "getLogBuffer");
        List<String> logsCopy;
        synchronized (PerceptionLog.class) {
            logsCopy = new ArrayList<>(LOG_BUFFER);
            LOG_BUFFER.clear();
        }

        // Lines are joined with the platform line separator and have no trailing separator. An
        // empty buffer yields "".
        return logsCopy.stream().collect(Collectors.joining(System.lineSeparator()));
    }

    private PerceptionLog() {}
}
