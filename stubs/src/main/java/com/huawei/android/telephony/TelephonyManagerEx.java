/*
 * Stand-in for the maker's telephony helpers (com.huawei.android.telephony.TelephonyManagerEx).
 */
package com.huawei.android.telephony;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

public class TelephonyManagerEx {
    private TelephonyManagerEx() {
    }

    /** Returns the telephony manager of the context. */
    public static TelephonyManager from(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** Tells whether more than one SIM can be active. */
    public static boolean isMultiSimEnabled(TelephonyManager telephonyManager) {
        return telephonyManager != null && telephonyManager.getActiveModemCount() > 1;
    }

    /** Returns the slot of the default data subscription, 0 when there is none. */
    public static int getDefault4GSlotId() {
        int slot = SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultDataSubscriptionId());
        return slot < 0 ? 0 : slot;
    }

    /** Returns the phone type of the subscription. */
    public static int getCurrentPhoneType(TelephonyManager telephonyManager, int subId) {
        if (telephonyManager == null) {
            return TelephonyManager.PHONE_TYPE_NONE;
        }
        return telephonyManager.createForSubscriptionId(subId).getPhoneType();
    }
}
