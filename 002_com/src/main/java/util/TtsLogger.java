package util;

import android.util.Log;

/**
 * The log of the TTS kit: every tag gets the prefix "TTS_". Debug and verbose lines are written
 * only when the prefix is loggable at that level.
 */
public class TtsLogger {
    private static final String TAG_PREFIX = "TTS_";

    private TtsLogger() {
    }

    /**
     * @param tag tag
     * @param msg message
     */
    public static void verbose(String tag, String msg) {
        if (Log.isLoggable(TAG_PREFIX, Log.VERBOSE)) {
            Log.v(TAG_PREFIX + tag, msg);
        }
    }

    /**
     * @param tag tag
     * @param msg message
     */
    public static void debug(String tag, String msg) {
        if (Log.isLoggable(TAG_PREFIX, Log.DEBUG)) {
            Log.d(TAG_PREFIX + tag, msg);
        }
    }

    /**
     * @param tag tag
     * @param msg message
     */
    public static void info(String tag, String msg) {
        Log.i(TAG_PREFIX + tag, msg);
    }

    /**
     * @param tag tag
     * @param msg message
     */
    public static void warn(String tag, String msg) {
        Log.w(TAG_PREFIX + tag, msg);
    }

    /**
     * @param tag tag
     * @param msg message
     */
    public static void error(String tag, String msg) {
        Log.e(TAG_PREFIX + tag, msg);
    }

    /**
     * Same as debug.
     *
     * @param tag tag
     * @param msg message
     */
    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    /**
     * Same as info.
     *
     * @param tag tag
     * @param msg message
     */
    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    /**
     * Same as error.
     *
     * @param tag tag
     * @param msg message
     */
    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
