/*
 * Stand-in for the maker's date range formatter (com.huawei.android.icu.libcore.DateIntervalFormatEx).
 */
package com.huawei.android.icu.libcore;

import android.app.ActivityThread;
import android.text.format.DateUtils;

import java.util.Formatter;

public class DateIntervalFormatEx {
    private DateIntervalFormatEx() {
    }

    /** Formats the range of times with the DateUtils flags in the time zone. */
    public static String formatDateRange(long startMillis, long endMillis, int flags, String timeZone) {
        return DateUtils.formatDateRange(ActivityThread.currentApplication(), new Formatter(new StringBuilder()),
                startMillis, endMillis, flags, timeZone).toString();
    }
}
