/*
 * Stand-in for the maker's intent extension (com.huawei.android.content.IntentExEx): the maker's
 * own intent flags are kept in the intent itself, under an extra.
 */
package com.huawei.android.content;

import android.content.Intent;

public class IntentExEx {
    /** The extra that holds the maker's flags. */
    public static final String EXTRA_HW_FLAGS = "com.huawei.android.intent.extra.HW_FLAGS";

    private IntentExEx() {
    }

    /** Adds the flags to the intent's maker flags. */
    public static void addHwFlags(Intent intent, int flags) {
        if (intent == null) {
            return;
        }
        intent.putExtra(EXTRA_HW_FLAGS, getHwFlags(intent) | flags);
    }

    /** Returns the intent's maker flags. */
    public static int getHwFlags(Intent intent) {
        return intent == null ? 0 : intent.getIntExtra(EXTRA_HW_FLAGS, 0);
    }
}
