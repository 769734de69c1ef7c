/*
 * Stand-in for the maker's telephony extensions: the broadcast of a changed default voice SIM,
 * which is the platform's default-subscription broadcast.
 */
package com.huawei.internal.telephony;

import android.telephony.SubscriptionManager;

/**
 * Telephony broadcast actions.
 */
public final class TelephonyIntentsEx {
    private TelephonyIntentsEx() {
    }

    public static String getActionDefaultVoiceChanged() {
        return SubscriptionManager.ACTION_DEFAULT_SUBSCRIPTION_CHANGED;
    }
}
