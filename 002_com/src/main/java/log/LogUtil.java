package log;

import android.util.Log;

/**
 * Logging utility
 */
public class LogUtil {
    /**
     * Both switches start off, so info and debug print nothing until initLogSwitches succeeds.
     * warn and error always print.
     */
    private static boolean debugEnabled = false;
    private static boolean infoEnabled = false;

    /**
     * Initialize log switches
     */
    public static void initLogSwitches() {
        try {
            // These static fields exist only on some Android builds; if one is missing, the catch
            // leaves both switches off. getBoolean ignores its argument for a static field.
            final boolean HWLog = Log.class.getDeclaredField("HWLog").getBoolean(Log.class);

            final boolean HWINFO = Log.class.getDeclaredField("HWINFO").getBoolean(Log.class);

            final boolean HWModuleLog = Log.class.getDeclaredField("HWModuleLog").getBoolean(Log.class);

            debugEnabled = HWLog || (HWModuleLog && Log.isLoggable("HwLog", Log.DEBUG));
            infoEnabled = HWINFO || (HWModuleLog && Log.isLoggable("HwLog", Log.INFO));
            // Logged after the switches are set, so this line appears only when infoEnabled is
            // true.
            info("HwLog",
                "HWLog:", HWLog,
                ", HWModuleLog:", HWModuleLog,
                ", HWINFO:", HWINFO,
                ", debugLogSwitchOn:", debugEnabled,
                ", infoLogSwitchOn:", infoEnabled);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException exception) {
            warn("HwLog", "Something wrong when getting log configurations");
        }
    }

    private static StringBuffer newBuffer() {
        final StringBuffer ret = new StringBuffer();
        ret.setLength(0);
        return ret;
    }

    private static String join(Object... content) {
        // A null or empty argument list logs the text "NULL". Null elements inside a list are
        // appended as "null".
        if (content == null || content.length == 0) {
            return "NULL";
        }
        StringBuffer message = LogUtil.newBuffer();
        for (final Object obj : content) {
            message.append(obj);
        }
        return message.toString();
    }

    /**
     * Logging INFO level
     * @param content contents saved to the log
     * @param tag Tag of the log information
     */
    public static void info(String tag, Object... content) {
        if (!infoEnabled) {
            return;
        }
        Log.i(tag, join(content));
    }

    /**
     * Logging DEBUG level
     * @param content contents saved to the log
     * @param tag Tag of the log information
     */
    public static void debug(String tag, Object... content) {
        if (!debugEnabled) {
            return;
        }
        Log.d(tag, join(content));
    }

    /**
     * Logging ERROR level
     * @param content contents saved to the log
     * @param tag Tag of the log information
     */
    public static void error(String tag, Object... content) {
        Log.e(tag, join(content));
    }

    /**
     * Logging WARN level
     * @param content contents saved to the log
     * @param tag Tag of the log information
     */
    public static void warn(String tag, Object... content) {
        Log.w(tag, join(content));
    }
}
