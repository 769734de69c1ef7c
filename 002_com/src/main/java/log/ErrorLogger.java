package log;

import android.content.Context;
import android.os.Build;

/**
 * Logging of the kit connection: the four levels of {@link LogUtil}, and the SDK facts that a
 * connection report starts with.
 */
public class ErrorLogger {
    private ErrorLogger() {
    }

    /**
     * Logging DEBUG level
     * @param tag Tag of the log information
     * @param msg contents saved to the log
     */
    public static void debug(String tag, String msg) {
        LogUtil.debug(tag, msg);
    }

    /**
     * Logging INFO level
     * @param tag Tag of the log information
     * @param msg contents saved to the log
     */
    public static void info(String tag, String msg) {
        LogUtil.info(tag, msg);
    }

    /**
     * Logging WARN level
     * @param tag Tag of the log information
     * @param msg contents saved to the log
     */
    public static void warn(String tag, String msg) {
        LogUtil.warn(tag, msg);
    }

    /**
     * Logging ERROR level
     * @param tag Tag of the log information
     * @param msg contents saved to the log
     */
    public static void error(String tag, String msg) {
        LogUtil.error(tag, msg);
    }

    /**
     * Logging ERROR level with the exception's message
     * @param tag Tag of the log information
     * @param msg contents saved to the log
     * @param throwable the exception
     */
    public static void error(String tag, String msg, Throwable throwable) {
        LogUtil.error(tag, msg, throwable == null ? "" : throwable.getMessage());
    }

    /**
     * The calling package and the Android SDK level, for the connection log.
     *
     * @param context the caller's context, may be null
     * @return a one-line description
     */
    public static String getSdkInfo(Context context) {
        String pkg = context == null ? "unknown" : context.getPackageName();
        return "package: " + pkg + ", android sdk: " + Build.VERSION.SDK_INT;
    }
}
