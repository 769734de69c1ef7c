package com.huawei.deviceai.util;

import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Utility class to handle different types of logs
 */
public class LogUtils {
    /**
     * log符号
     */
    private static final String TAG = "DraleRia";

    /**
     * Used as a tag prefix. "DraleRia:" plus a tag shorter than DEFAULT_TAG_LENGTH gives at most 6 +
     * 27 = 33 characters.
     */
    private static final String TAG_PREFIX = "DraleRia:";

    private static final int DEFAULT_TAG_LENGTH = 28;

    /**
     * 连接日志, 普通
     */
    public static final String TAG_CONNECT_COMMON = "-connect:";

    /**
     * 连接日志, 要害 
     */
    public static final String TAG_CONNECT_CORE = "-connect::";

    private static final int MAX_LOG_BUFFER = 500;

    /**
     * Evicts the oldest entry only once more than MAX_LOG_BUFFER entries are held, so the buffer
     * settles at 501 entries.
     */
    private static final Queue<String> LOG_BUFFER = new LinkedList<String>() {
        @Override
        public boolean add(String s) {
            if (size() > MAX_LOG_BUFFER) {
                removeFirst();
            }
            return super.add(s);
        }
    };

    /**
     * Sampling control high level debugging log print switch Defaul false
     */
    private static boolean sIsHwDebug = false;
    /**
     * Sampling control high level debugging log print switch Defaul true
     */
    private static boolean sIsHwInfo = true;

    static {
        // Reads the HWLog and HWModuleLog flags by reflection. If either field is missing or
        // unreadable, the exception is thrown before sIsHwInfo is reassigned, so the defaults
        // (debug off, info on) remain.
        try {
            Field logField = Log.class.getField("HWLog");
            Field tagField = Log.class.getField("HWModuleLog");
            sIsHwDebug = logField.getBoolean(null);
            boolean isHwModuleLog = tagField.getBoolean(null);
            // This parses as HWLog || (HWModuleLog && DEBUG loggable).
            sIsHwDebug = sIsHwDebug || isHwModuleLog && Log.isLoggable(TAG, Log.DEBUG);
            // Info logging then follows the system's loggable level for the DraleRia tag.
            sIsHwInfo = Log.isLoggable(TAG, Log.INFO);
            Log.i(TAG, " sHwDebug:" + sIsHwDebug + " ; sHwInfo:" + sIsHwInfo
                    + " ; isHwModuleLog:" + isHwModuleLog);
        } catch (IllegalAccessException e) {
            Log.i(TAG, "LogHelper.init has occur IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "LogHelper.init has occur IllegalArgumentException");
        } catch (NoSuchFieldException e) {
            Log.i(TAG, "LogHelper.init has occur NoSuchFieldException");
        }
    }

    /**
     * Utility class init
     */
    private LogUtils() {
    }

    /**
     * Warning log for connection, print the log when sHwInfo is true.
     *
     * @param contentPrefix log front cache
     * @param content log content cache
     * @param contentAdd log back cache 
     */
    public static void warnConnect(String contentPrefix, String content, String contentAdd) {
        // The three parts are joined with no separator under the plain DraleRia tag.
        if (sIsHwInfo) {
            Log.w(TAG, contentPrefix + content + contentAdd);
        }
    }

    /**
     * Info log for connection, print the log when sHwInfo is true.
     *
     * @param contentPrefix log front cache
     * @param content log content cache
     * @param contentAdd log back cache 
     */
    public static void infoConnect(String contentPrefix, String content, String contentAdd) {
        if (sIsHwInfo) {
            Log.i(TAG, contentPrefix + content + contentAdd);
        }
    }

    /**
     * Info log, print the log when sHwInfo is true.
     *
     * @param tag input log name
     * @param content input log content
     */
    public static void i(String tag, String content) {
        if (!sIsHwInfo) {
            return;
        }
        // Content over 4000 characters is logged in 4000-character chunks through recursion, so
        // 9000 characters give 4000, 4000 and 1000. content must be non-null.
        if (content.length() <= 4000) {
            // Tags shorter than 28 characters become "DraleRia:" + tag. Longer or null tags are
            // prepended to the content under the plain "DraleRia" tag, with null printed as "null".
            if (tag != null && tag.length() < DEFAULT_TAG_LENGTH) {
                Log.i(TAG_PREFIX + tag, content);
            } else {
                Log.i(TAG, tag + content);
            }
        } else {
            if (tag != null && tag.length() < DEFAULT_TAG_LENGTH) {
                Log.i(TAG_PREFIX + tag, content.substring(0, 4000));
            } else {
                Log.i(TAG, tag + content.substring(0, 4000));
            }
            i(tag, content.substring(4000));
        }
    }

    /**
     * Debug log, print the log when sHwInfo is true
     *
     * @param content input log content
     */
    public static void d(String content) {
        // Gated by sIsHwInfo like the other levels; sIsHwDebug is not consulted.
        if (sIsHwInfo && content != null) {
            Log.d(TAG, content);
        }
    }

    /**
     * Verbose log, print the log when sHwInfo is true
     *
     * @param tag the input Supplier for the messasge
     */
    public static void v(@NonNull Supplier<String> tag) {
        // The supplier runs only when info logging is on, so the message is not built otherwise.
        // The same holds for the other Supplier overloads.
        if (sIsHwInfo && tag != null) {
            Log.v(TAG, String.valueOf(tag.get()));
        }
    }

    /**
     * Warning log, print the log when sHwInfo is true
     *
     * @param tag the input Supplier for the message
     */
    public static void w(@NonNull Supplier<String> tag) {
        if (sIsHwInfo && tag != null) {
            Log.w(TAG, String.valueOf(tag.get()));
        }
    }

    /**
     * Info log, print the log when sHwInfo is true
     *
     * @param supplier the input log content callable
     */
    public static void i(@NonNull Supplier<String> supplier) {
        if (sIsHwInfo && supplier != null) {
            Log.i(TAG, String.valueOf(supplier.get()));
        }
    }

    /**
     * Error log printing.
     *
     * @param tag : log name
     * @param content : logging content
     */
    public static void e(String tag, String content) {
        // Errors are logged regardless of sIsHwInfo, and their content is not split into chunks.
        if (tag != null && tag.length() < DEFAULT_TAG_LENGTH) {
            Log.e(TAG_PREFIX + tag, content);
        } else {
            Log.e(TAG, tag + content);
        }
    }

    /**
     * Warning log, print the log when sHwInfo is true
     *
     * @param tag : input log name
     * @param content : input log content
     */
    public static void w(String tag, String content) {
        if (!sIsHwInfo) {
            return;
        }
        if (tag != null && tag.length() < DEFAULT_TAG_LENGTH) {
            Log.w(TAG_PREFIX + tag, content);
        } else {
            Log.w(TAG, tag + content);
        }
    }

    /**
     * Verbose log, print the log when sHwInfo is true
     *
     * @param tag : input log name
     * @param content : input log content
     */
    public static void v(String tag, String content) {
        if (!sIsHwInfo) {
            return;
        }
        if (tag != null && tag.length() < DEFAULT_TAG_LENGTH) {
            Log.v(TAG_PREFIX + tag, content);
        } else {
            Log.v(TAG, tag + content);
        }
    }

    /**
     * debug log, print the log when sHwInfo is true
     *
     * @param tag : input log name
     * @param content : input log content
     */
    public static void d(String tag, String content) {
        if (!sIsHwInfo) {
            return;
        }
        if (tag != null && tag.length() < DEFAULT_TAG_LENGTH) {
            Log.d(TAG_PREFIX + tag, content);
        } else {
            Log.d(TAG, tag + content);
        }
    }

    /**
     * get a fixed length log buffer
     *
     * @return the log buffer in a string
     */
    public static String getLogBuffer() {
        Log.d(TAG, "getLogBuffer");
        List<String> logs;
        // The copy and the clear happen under one lock, so two getLogBuffer calls never return the
        // same line. An empty buffer gives an empty string.
        synchronized (LogUtils.class) {
            logs = new ArrayList<>(LOG_BUFFER);
            LOG_BUFFER.clear();
        }
        return logs.stream().collect(Collectors.joining(System.lineSeparator()));
    }
}
