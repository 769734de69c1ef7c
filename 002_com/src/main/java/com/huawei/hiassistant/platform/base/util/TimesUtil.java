/*
 * Converts between time strings and epoch milliseconds, and formats timestamps as strings.
 * dateToStamp and getStringDate both choose a parse pattern from the input's length through
 * getDatePatternString, so a 14-, 17- or 19-character string is read as compact seconds, compact
 * milliseconds or the dashed form; every call builds its own SimpleDateFormat.
 */
package com.huawei.hiassistant.platform.base.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;

/**
 * Time format conversion
 */
public class TimesUtil {
    /**
     * Nineteen characters long; getStringDate always outputs this form, and getDateFormat uses it
     * for the current time.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Its 14-character length is what getDatePatternString matches first, and it is also the
     * fallback pattern for any other length.
     */
    public static final String DATE_PATTERN_YYYY_MMDD_HHMMSS = "yyyyMMddHHmmss";

    /**
     * Seventeen characters; generateWakeupId formats into it, so a wakeup id parses back through
     * dateToStamp with this same pattern.
     */
    public static final String DATE_PATTERN_YYYY_MMDD_HHMMSS_SSS = "yyyyMMddHHmmssSSS";

    /**
     * Returned by dateToStamp for empty or unparseable input, so callers get 0 both for a failure
     * and for the epoch instant.
     */
    private static final long DEFAULT_LONG = 0L;

    private static final String TAG = "TimesUtil";

    private TimesUtil() {
    }

    /**
     * Convert a date to a timestamp.
     *
     * @param time converted time
     * @return long timestamp
     */
    public static long dateToStamp(String time) {
        if (TextUtils.isEmpty(time)) {
            return DEFAULT_LONG;
        }
        SimpleDateFormat simpleDateFormat =
            new SimpleDateFormat(getDatePatternString(time), Locale.CHINA);
        try {
            // The epoch-millisecond value comes from the parsed Date; ParseException is the only
            // failure caught here.
            return simpleDateFormat.parse(time).getTime();
        } catch (ParseException e) {
            KitLog.error(TAG, "ParseException" + e.getMessage());
            return DEFAULT_LONG;
        }
    }

    /**
     * generate wakeup id
     *
     * @param timeStamp timestamp
     * @return wakeup id
     */
    public static String generateWakeupId(long timeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN_YYYY_MMDD_HHMMSS_SSS, Locale.CHINA);
        return sdf.format(timeStamp);
    }

    /**
     * Obtains the current date.
     *
     * @return date String
     */
    public static String getDateFormat() {
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT, Locale.ROOT);
        return df.format(System.currentTimeMillis());
    }

    private static String getDatePatternString(String time) {
        // unsupported lengths fall back to yyyyMMddHHmmss
        String pattern = DATE_PATTERN_YYYY_MMDD_HHMMSS;
        // Length alone decides: a 17-character string gets the SSS pattern, while a 15-character
        // one logs a warning and keeps the 14-character pattern.
        if (time.length() == DATE_PATTERN_YYYY_MMDD_HHMMSS.length()) {
            pattern = DATE_PATTERN_YYYY_MMDD_HHMMSS;
        } else if (time.length() == DATE_PATTERN_YYYY_MMDD_HHMMSS_SSS.length()) {
            pattern = DATE_PATTERN_YYYY_MMDD_HHMMSS_SSS;
        } else if (time.length() == DATE_FORMAT.length()) {
            pattern = DATE_FORMAT;
        } else {
            KitLog.warn(TAG, "getDatePatternString unsupported date pattern");
        }
        return pattern;
    }

    /**
     * get String date from time
     *
     * @param time time string to convert
     * @return the String date
     */
    public static Optional<String> getStringDate(String time) {
        if (TextUtils.isEmpty(time)) {
            KitLog.warn(TAG, "getStringDate time isEmpty");
            return Optional.empty();
        }
        SimpleDateFormat simpleDateFormat =
            new SimpleDateFormat(getDatePatternString(time), Locale.CHINA);
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
            // The parsed date is re-rendered in DATE_FORMAT, so any of the three accepted input
            // forms comes back with dashes and colons.
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
            return Optional.of(dateFormat.format(date));
        } catch (ParseException e) {
            KitLog.error(TAG, "parse exception " + e.getMessage());
            return Optional.empty();
        }
    }
}
