package com.huawei.hiassistant.platform.base.util;

import android.os.Trace;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The logger.
 */
public class KitLog {
    private static final int DEFAULT_CAPACITY = 128;
    /**
     * Logcat entry size for one chunk: 3 * 1024 = 3072 characters.
     */
    private static final int LOGGER_ENTRY_MAX_LEN = 3 * 1024;

    private static final int SECURITY_MESSAGE_MAX_LENGTH = 36;

    private static final int SECURITY_MESSAGE_LENGTH = 17;

    private static final String MULTI_BEGIN = "multi_begin:";

    private static final String HOLD_LOG_STR = "{}";
    private static final String MULTI_END = "multi_end:";

    private static final String MULTI_CONTINUE = "multi_con:";

    /**
     * Reserved room for the multi_* marker; the longest, "multi_begin:", is 12 characters.
     */
    private static final int MULTI_PREFIX_LEN = 20;
    private static final String TAG_PREFIX = "VK ";
    /**
     * Strips line breaks, tabs and other control characters, so a message always stays on one log
     * line.
     */
    private static final String SPECIAL_STR_PATTERN = "[\r\n\\e\f\t\\v]";
    private static final Pattern PATTERN = Pattern.compile(SPECIAL_STR_PATTERN);
    private static String logPrefix = "";

    protected KitLog() {
    }

    /**
     * info logger(the log will print always)
     *
     * @param tag String
     * @param msg String
     */
    public static void info(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        printLog(tag, msg, false);
    }

    /**
     * verbose logger
     *
     * @param tag String
     * @param msg String
     */
    public static void verbose(String tag, String msg) {
        if (!IAssistantConfig.getInstance().isLogVerbose()) {
            return;
        }
        Log.v(TAG_PREFIX + tag, logPrefix + replaceSpecialStr(msg));
    }

    /**
     * Prints a performance log when the performance log switch is enabled.
     * The log is printed only when the log switch is enabled.
     *
     * @param tag String
     * @param msg String
     */
    public static void traceBeginAndDebug(String tag, String msg) {
        if (IAssistantConfig.getInstance().isLogPerformanceInfo()) {
            Log.d(TAG_PREFIX + tag + " PerformanceDebug Begin:", replaceSpecialStr(msg));
            // Trace.beginSection rejects names longer than 127 characters. Every begin must be
            // matched by traceEndAndDebug on the same thread while the switch is still on.
            Trace.beginSection(replaceSpecialStr(msg));
        }
    }

    /**
     * Prints a performance log when the performance log switch is enabled.
     * The log is printed only when the log switch is enabled.
     *
     * @param tag String
     * @param msg String
     */
    public static void traceEndAndDebug(String tag, String msg) {
        if (IAssistantConfig.getInstance().isLogPerformanceInfo()) {
            Log.d(TAG_PREFIX + tag + " PerformanceDebug End:", replaceSpecialStr(msg));
            Trace.endSection();
        }
    }

    /**
     * security debug logger
     *
     * @param tag String
     * @param msg String
     */
    public static void sd(String tag, String msg) {
        if (!IAssistantConfig.getInstance().isLogSecurityInfo()) {
            return;
        }
        // Goes through debug, so it prints only when both the security and the debug switches are
        // on.
        debug(tag, replaceSpecialStr(msg));
    }

    /**
     * Print debug logs when the debugging log switch is enabled. The logs support variable parameters.
     * The logs are printed only when the debugging log switch is enabled.
     *
     * @param tag String
     * @param msg String
     */
    public static <T> void debug(String tag, String msg, T... objects) {
        // From outside this class a two-argument call lands here with an empty array. Inside it,
        // the private debug(String, String) overload is chosen, so formatLog does not come back
        // here.
        if (!IAssistantConfig.getInstance().isLogDebug() || TextUtils.isEmpty(msg)) {
            return;
        }
        formatLog(tag, msg, Arrays.asList(objects));
    }

    /**
     * warn logger(the log will print always)
     *
     * @param tag String
     * @param msg String
     */
    public static void warn(String tag, String msg) {
        Log.w(TAG_PREFIX + tag, logPrefix + replaceSpecialStr(msg));
    }

    /**
     * error logger(the log will print always)
     *
     * @param tag String
     * @param msg String
     */
    public static void error(String tag, String msg) {
        Log.e(TAG_PREFIX + tag, logPrefix + replaceSpecialStr(msg));
    }

    /**
     * setLogPrefix, currently does nothing
     *
     * @param prefix String
     */
    public static void setLogPrefix(String prefix) {
    }

    /**
     * replace special char
     *
     * @param msg String
     * @return String
     */
    private static String replaceSpecialStr(String msg) {
        if (msg == null) {
            msg = "replaceSpecialStr msg == null";
        }
        return PATTERN.matcher(msg).replaceAll("");
    }

    /**
     * Fills the "{}" placeholders of the message with the objects, then prints it as a debug log.
     *
     * @param tag String
     * @param msg String
     * @param objects List
     */
    private static <T> void formatLog(String tag, String msg, List<T> objects) {
        if (objects == null || objects.size() == 0) {
            debug(tag, msg);
            return;
        }
        // Without a placeholder the objects are ignored and msg is printed as is.
        if (msg.contains(HOLD_LOG_STR)) {
            debug(tag, replacedLog(msg, objects));
        } else {
            debug(tag, msg);
        }
    }

    /**
     * replacedLog
     *
     * @param log String
     * @param objects List
     * @return String
     */
    private static <T> String replacedLog(String log, List<T> objects) {
        // Fills "{}" placeholders left to right. Extra objects are ignored and extra placeholders
        // stay as "{}": "a={} b={}" with [1] gives "a=1 b={}". A null object prints as "null".
        StringBuilder builder = new StringBuilder(DEFAULT_CAPACITY);
        int i;
        for (i = 0; i < objects.size(); i++) {
            int placeholderIndex = log.indexOf(HOLD_LOG_STR);
            if (placeholderIndex < 0) {
                break;
            }
            builder.append(log, 0, placeholderIndex);
            builder.append(objects.get(i));
            log = log.substring(placeholderIndex + HOLD_LOG_STR.length());
        }
        // i is 0 only without a placeholder or objects, which formatLog rules out before calling.
        if (i > 0) {
            builder.append(log);
        }
        return builder.toString();
    }

    private static void debug(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (!IAssistantConfig.getInstance().isLogDebug()) {
            return;
        }
        printLog(tag, msg, true);
    }

    /**
     * Returns the secure string.
     * If the original string has at least SECURITY_MESSAGE_MAX_LENGTH characters, the last
     * SECURITY_MESSAGE_LENGTH characters are returned, otherwise an empty string.
     *
     * @param src String
     * @return String
     */
    public static String getSecurityString(String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }

        // Short values are hidden completely: 35 chars gives "", 36 chars gives the last 17 (index
        // 19 onward).
        if (src.length() < SECURITY_MESSAGE_MAX_LENGTH) {
            return "";
        } else {
            // If the total length is at least 36 characters, keep the last 17 characters.
            return src.substring(src.length() - SECURITY_MESSAGE_LENGTH);
        }
    }

    /**
     * Messages up to 3072 chars are logged as one entry. Longer ones are split: 7000 chars gives
     * multi_begin: 0-3071, multi_con: 3072-6143, multi_end: 6144-6999. The first chunk can always
     * take a full 3072 chars because this branch needs length > 3072.
     */
    private static void printLog(String tag, String inputMsg, boolean isDebug) {
        // Cleaned before measuring, so the length counts the characters actually printed.
        String msg = replaceSpecialStr(inputMsg);
        long logLength = msg.length();
        if (logLength <= LOGGER_ENTRY_MAX_LEN) {
            if (isDebug) {
                Log.d(TAG_PREFIX + tag, logPrefix + msg);
            } else {
                Log.i(TAG_PREFIX + tag, logPrefix + msg);
            }
        } else {
            StringBuilder logContent = new StringBuilder(LOGGER_ENTRY_MAX_LEN + MULTI_PREFIX_LEN);
            String newTag = TAG_PREFIX + tag;
            int logPos;
            for (logPos = 0; logPos < logLength; logPos += LOGGER_ENTRY_MAX_LEN) {
                logContent.setLength(0);
                logContent.append(logPrefix);
                if (logPos == 0) {
                    logContent.append(MULTI_BEGIN);
                    logContent.append(msg.substring(logPos, logPos + LOGGER_ENTRY_MAX_LEN));
                } else if (logPos + LOGGER_ENTRY_MAX_LEN < logLength) {
                    logContent.append(MULTI_CONTINUE);
                    logContent.append(msg.substring(logPos, logPos + LOGGER_ENTRY_MAX_LEN));
                } else {
                    logContent.append(MULTI_END);
                    logContent.append(msg.substring(logPos));
                }
                if (isDebug) {
                    Log.d(newTag, logContent.toString());
                } else {
                    Log.i(newTag, logContent.toString());
                }
            }
        }
    }
}
