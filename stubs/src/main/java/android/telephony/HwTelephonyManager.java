/*
 * Stand-in for the maker's telephony manager (android.telephony.HwTelephonyManager).
 */
package android.telephony;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.telecom.PhoneAccount;

public class HwTelephonyManager {
    /** The SIM of the slot is active. */
    public static final int SUB_ACTIVE = 1;

    private static final HwTelephonyManager INSTANCE = new HwTelephonyManager();

    public static HwTelephonyManager getDefault() {
        return INSTANCE;
    }

    /** Tells whether a SIM is in the slot. */
    public boolean isCardPresent(int slotId) {
        TelephonyManager tm = getTelephonyManager();
        if (tm == null) {
            return false;
        }
        int state = tm.getSimState(slotId);
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /** Returns 1 when the SIM of the slot is active, else 0. */
    public int getSubState(long slotId) {
        TelephonyManager tm = getTelephonyManager();
        return tm != null && tm.getSimState((int) slotId) == TelephonyManager.SIM_STATE_READY ? SUB_ACTIVE : 0;
    }

    /** Returns the subscription of the phone account. */
    public static int getSubIdForPhoneAccount(PhoneAccount account) {
        TelephonyManager tm = getTelephonyManager();
        if (tm == null || account == null) {
            return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        }
        return tm.getSubIdForPhoneAccount(account);
    }

    private static TelephonyManager getTelephonyManager() {
        Application app = ActivityThread.currentApplication();
        return app == null ? null : (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
