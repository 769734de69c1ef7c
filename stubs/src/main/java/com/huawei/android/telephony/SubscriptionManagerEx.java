/*
 * Stand-in for the maker's subscription helpers (com.huawei.android.telephony.SubscriptionManagerEx).
 */
package com.huawei.android.telephony;

import android.telephony.SubscriptionManager;

public class SubscriptionManagerEx {
    private SubscriptionManagerEx() {
    }

    /** Tells whether the id is a valid subscription id. */
    public static boolean isValidSubscriptionId(int subId) {
        return SubscriptionManager.isValidSubscriptionId(subId);
    }

    /** Returns the SIM slot of the subscription, or -1. */
    public static int getSlotIndex(int subId) {
        return SubscriptionManager.getSlotIndex(subId);
    }
}
