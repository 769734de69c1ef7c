/*
 * Stand-in for the maker's multi-SIM extensions: the subscription ids of a SIM slot, read from the
 * platform.
 */
package com.huawei.internal.telephony.msim;

import android.telephony.SubscriptionManager;

/**
 * Multi-SIM subscriptions.
 */
public final class SubscriptionManagerEx {
    private SubscriptionManagerEx() {
    }

    /**
     * The subscription ids of a slot.
     *
     * @param slot SIM slot
     * @return the ids, empty when the slot holds none
     */
    public static int[] getSubId(int slot) {
        int[] ids = SubscriptionManager.getSubId(slot);
        return ids == null ? new int[0] : ids;
    }
}
