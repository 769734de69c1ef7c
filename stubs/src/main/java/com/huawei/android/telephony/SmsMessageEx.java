/*
 * Stand-in for the maker's SMS helpers (com.huawei.android.telephony.SmsMessageEx).
 */
package com.huawei.android.telephony;

import android.telephony.SmsMessage;

public class SmsMessageEx {
    private SmsMessageEx() {
    }

    /** Tells whether the message wraps a parsed message. */
    public static boolean isWrappedSmsMessageValid(SmsMessage message) {
        return message != null && message.mWrappedSmsMessage != null;
    }
}
