/*
 * Wraps android.util.Log under the fixed tag AecDetection. Debug output, and info and warn output,
 * are gated by flags set once in the static initializer from the reflective HWLog and HWModuleLog
 * fields of Log and from Log.isLoggable. Error output is never gated.
 */
package util;

import android.util.Log;

import java.lang.reflect.Field;

public class LogHelper {
    private static final String AECDETECTION_LABEL = "AecDetection";

    private static boolean debugEnabled;

    /**
     * Stays true if the static initializer exits early, so info and warn log by default.
     */
    private static boolean infoEnabled = true;

    static {
        try {
            // Both fields are looked up before any flag is set, so if either is missing, debug
            // stays off and info stays on.
            Field fieldHwLog = Log.class.getField("HWLog");
            Field fieldHwModuleLog = Log.class.getField("HWModuleLog");
            debugEnabled = fieldHwLog.getBoolean(null);
            boolean isHwModuleLog = fieldHwModuleLog.getBoolean(null);
            debugEnabled = debugEnabled || (isHwModuleLog && Log.isLoggable(AECDETECTION_LABEL, Log.DEBUG));
            infoEnabled = Log.isLoggable(AECDETECTION_LABEL, Log.INFO);
            Log.i(AECDETECTION_LABEL, " sHwDebug:" + debugEnabled + " ; "
                    + "sHwInfo:" + infoEnabled + " ; "
                    + "isHwModuleLog:" + isHwModuleLog);
        } catch (IllegalAccessException e) {
            Log.i(AECDETECTION_LABEL, "LogHelper.init has occur IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.i(AECDETECTION_LABEL, "LogHelper.init has occur IllegalArgumentException");
        } catch (NoSuchFieldException e) {
            Log.i(AECDETECTION_LABEL, "LogHelper.init has occur NoSuchFieldException");
        }
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            // A tag under 28 characters extends the log tag as AecDetection:tag; a longer or null
            // tag is put in front of the message, a null one as the text null.
            if ((tag != null) && (tag.length() < 28)) {
                Log.d(AECDETECTION_LABEL + ":" + tag, msg);
                return;
            }
            Log.d(AECDETECTION_LABEL, tag + msg);
        }
    }

    public static void info(String tag, String msg) {
        if (infoEnabled) {
            int lenth = msg.length();
            if (lenth <= 4000) {
                if ((tag != null) && (tag.length() < 28)) {
                    Log.i(AECDETECTION_LABEL + ":" + tag, msg);
                    return;
                }
                Log.i(AECDETECTION_LABEL, tag + msg);
                return;
            }
            // long messages are logged in chunks of 4000 characters
            if ((tag != null) && (tag.length() < 28)) {
                Log.i(AECDETECTION_LABEL + ":" + tag, msg.substring(0, 4000));
            } else {
                Log.i(AECDETECTION_LABEL, tag + msg.substring(0, 4000));
            }
            info(tag, msg.substring(4000));
        }
    }

    public static void warn(String tag, String msg) {
        // Warnings share the info flag; there is no separate warning flag.
        if (infoEnabled) {
            if ((tag != null) && (tag.length() < 28)) {
                Log.w(AECDETECTION_LABEL + ":" + tag, msg);
            } else {
                Log.w(AECDETECTION_LABEL, tag + msg);
            }
        }
    }

    public static void error(String tag, String msg) {
        if ((tag != null) && (tag.length() < 28)) {
            Log.e(AECDETECTION_LABEL + ":" + tag, msg);
            return;
        }
        Log.e(AECDETECTION_LABEL, tag + msg);
    }
}
