/*
 * Formats one instant as a date string through the platform interval formatter, using the default
 * locale and a new Formatter for each call.
 */
package app.datetime;

import com.huawei.android.icu.libcore.DateIntervalFormatEx;

import app.util3.DraleRiaLog;

import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

public class DateFormatUtil {
    private static Formatter appendDateRange(Formatter formatter, long startMillis, int flags, String tz) {
        // The same instant is given as both start and end. An append failure is only logged, and
        // the formatter is still returned.
        String range = DateIntervalFormatEx.formatDateRange(startMillis, startMillis, flags, tz);
        try {
            formatter.out().append(range);
        } catch (IOException e) {
            DraleRiaLog.error("DateUtil ", "formatDateRange IOException");
        }
        return formatter;
    }

    public static String formatDateRange(int flags, long startMillis) {
        return appendDateRange(new Formatter(new StringBuilder(50), Locale.getDefault()), startMillis, flags, null).toString();
    }
}
