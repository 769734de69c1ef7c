/*
 * Wraps Android logging: every tag gets a fixed prefix, and every message has control characters
 * removed before it is written. Error, info and warn always log. Debug logs only when a system
 * property, read once by reflection, allows it, and the answer is cached in the static fields.
 */
package app.util2;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class LogUtil {
    /**
     * Removes carriage return, line feed, escape, form feed, tab and the regex vertical-whitespace
     * class, so each message stays on one log line.
     */
    public static final Pattern STRIP_PATTERN = Pattern.compile("[\r\n\\e\f\t\\v]");
    public static boolean debugEnabled = false;
    public static boolean needsCheck = true;

    public static void error(String tag, String message) {
        Log.e("Quamezo_" + tag, stripControlChars(message));
    }

    public static void info(String tag, String message) {
        Log.i("Quamezo_" + tag, stripControlChars(message));
    }

    public static void warn(String tag, String message) {
        Log.w("Quamezo_" + tag, stripControlChars(message));
    }

    public static void debug(String tag, String message) {
        if (isDebugEnabled()) {
            Log.d("Quamezo_" + tag, stripControlChars(message));
        }
    }

    public static String stripControlChars(String message) {
        if (message == null) {
            // A null message is logged as this fixed text instead of failing.
            return "replaceSpecialStr msg == null";
        }
        return STRIP_PATTERN.matcher(message).replaceAll("");
    }

    public static boolean isDebugEnabled() {
        if (needsCheck) {
            try {
                Class<?> clsForName = Class.forName("com.huawei.android.os.SystemPropertiesEx");
                Method method = clsForName.getDeclaredMethod("get", String.class, String.class);
                // Reads the property with a fallback of "6"; only the values "5" and "3" turn
                // debug logging on.
                Object result = method.invoke(null, "ro.logsystem.usertype", "6");
                debugEnabled = "5".equals(result) || "3".equals(result);
            } catch (ClassCastException | ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                debugEnabled = false;
            }
            // Set even after a failure, so the lookup is never retried.
            needsCheck = false;
        }
        return debugEnabled;
    }
}
