package com.huawei.voice.match.util;

import android.util.Log;

public class VoiceLogUtil {
    private static final int LOG_LENGTH_LIMIT = 1024;
    /**
     * Must not be null, because debug and verbose unbox it.
     */
    public static Boolean LOG_DEBUG = false;
    private static final String TAG = "VoiceLogUtil->";

    public static void debug(String str, String str2) {
        if (str != null && str2 != null && LOG_DEBUG.booleanValue()) {
            // Long messages are logged in chunks of LOG_LENGTH_LIMIT characters
            int length = str2.length() / LOG_LENGTH_LIMIT;
            if (length < 1) {
                Log.d(str, "VoiceLogUtil->" + str2);
                return;
            }
            int i = 0;
            while (i < length) {
                int start = i * LOG_LENGTH_LIMIT;
                i++;
                int i2 = i * LOG_LENGTH_LIMIT;
                Log.d(str, "VoiceLogUtil->" + str2.substring(start, i2));
                if (i == length && str2.length() % LOG_LENGTH_LIMIT != 0) {
                    Log.d(str, "VoiceLogUtil->" + str2.substring(i2));
                }
            }
        }
    }

    /**
     * error, info and warn always log, whatever LOG_DEBUG says.
     */
    public static void error(String str, String str2) {
        Log.e(str, "VoiceLogUtil->" + str2);
    }

    public static void info(String str, String str2) {
        Log.i(str, "VoiceLogUtil->" + str2);
    }

    public static void setLog2FileSwitch(boolean z) {
    }

    public static void setLogDebug(Boolean bool) {
        LOG_DEBUG = bool;
    }

    public static void verbose(String str, String str2) {
        if (LOG_DEBUG.booleanValue()) {
            Log.v(str, "VoiceLogUtil->" + str2);
        }
    }

    public static void warn(String str, String str2) {
        Log.w(str, "VoiceLogUtil->" + str2);
    }
}
