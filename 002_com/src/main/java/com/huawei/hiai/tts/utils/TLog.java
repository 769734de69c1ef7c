/*
 * Wraps android.util.Log, prefixing every tag with a shared module prefix set by initTag or
 * initPluginTag and dropping messages below the priority held in sLogLevel. The level defaults to
 * VERBOSE, so all levels pass until setLogLevelInner raises it. sd is the exception: it writes its
 * text whenever TtsSharedProperty has its sensitive-log flag set, regardless of level, and
 * otherwise only at debug level after setLogSecurity(true).
 */
package com.huawei.hiai.tts.utils;

import android.util.Log;

/**
 * tts log
 */
public class TLog {
    private static final String HAZARD_LOG = "Hazard log-> ";

    private static String sTag = "TTS ";

    /**
     * Minimum android.util.Log priority that is written; each method compares its own priority
     * against it.
     */
    private static int sLogLevel = Log.VERBOSE;

    private static boolean isLogSecurity = false;

    private TLog() {
    }

    public static void d(String tag, String msg) {
        if (sLogLevel <= Log.DEBUG) {
            Log.d(sTag + tag, msg);

        }
    }

    public static void e(String tag, String msg) {
        if (sLogLevel <= Log.ERROR) {
            Log.e(sTag + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sLogLevel <= Log.INFO) {
            Log.i(sTag + tag, msg);
        }
    }

    /**
     * init log tag
     */
    public static void initTag() {
        if (AppUtil.isHiAiApp()) {
            sTag = "TTS_PLUGIN ";
        } else {
            sTag = "TTS_SDK ";
        }
    }

    /**
     * init plugin tag
     */
    public static void initPluginTag() {
        sTag = "TTS_PLUGIN ";
    }


    /**
     * sensitive data
     *
     * @param tag  String
     * @param info String
     */
    public static void sd(String tag, String info) {
        // Reads the singleton's flag on every call; before TtsSharedProperty.doInit runs, the flag
        // is false and the level and security checks decide.
        if (TtsSharedProperty.getInstance().isOpenSensitiveLogs()) {
            Log.d(sTag + HAZARD_LOG + tag, info);
        } else {
            if (sLogLevel <= Log.DEBUG && isLogSecurity) {
                Log.d(sTag + tag, info);
            }
        }
    }

    /**
     * verbose log
     *
     * @param tag String
     * @param msg String
     */
    public static void v(String tag, String msg) {
        if (sLogLevel <= Log.VERBOSE) {
            Log.v(sTag + tag, msg);
        }
    }

    /**
     * warn log
     *
     * @param tag String
     * @param msg String
     */
    public static void w(String tag, String msg) {
        if (sLogLevel <= Log.WARN) {
            Log.w(sTag + tag, msg);
        }

    }

    public static void e(String tag, String msg, Exception e) {
        if (sLogLevel <= Log.ERROR) {
            Log.e(sTag + tag, msg, e);
        }
    }

    public static void setLogLevelInner(int logLevel) {
        TLog.sLogLevel = logLevel;
    }

    /**
     * set log security,default is false
     *
     * @param isLogSecurityParam param
     */
    public static void setLogSecurity(boolean isLogSecurityParam) {
        TLog.isLogSecurity = isLogSecurityParam;
    }

}
