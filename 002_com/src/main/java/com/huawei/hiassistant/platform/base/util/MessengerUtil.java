/*
 * Maps an intent action string, compared without regard to case, to the deep-link URI prefix of
 * the notepad or the calendar app. A null, empty or unknown action gives an empty string.
 */
package com.huawei.hiassistant.platform.base.util;

import android.text.TextUtils;

/**
 * MessengerUtil
 */
public class MessengerUtil {
    private static final String TAG = "MessengerUtil";

    private static final String CALENDAR_DEEPLINK_URI = "hwcalendar://calendar-app.com/calendar/";

    private static final String NOTEPAD_DEEPLINK_URI = "hwnotepad://notepad-app.com/notepad/";

    private MessengerUtil() {
    }

    /**
     * get deep link url
     *
     * @param action String
     * @return String
     */
    public static String getAppLink(String action) {
        if (TextUtils.isEmpty(action)) {
            return "";
        }
        // Two action spellings per app map to the same URI, and the notepad actions are checked
        // before the calendar ones.
        if ("huawei.service.notepad.action.hivoiceinteraction".equalsIgnoreCase(action)
                || "android.service.notepad.action.hivoiceinteraction".equalsIgnoreCase(action)) {
            return NOTEPAD_DEEPLINK_URI;
        }
        if ("huawei.service.calendar.action.hivoiceinteraction".equalsIgnoreCase(action)
                || "android.service.calendar.action.hivoiceinteraction".equalsIgnoreCase(action)) {
            return CALENDAR_DEEPLINK_URI;
        }
        return "";
    }
}
