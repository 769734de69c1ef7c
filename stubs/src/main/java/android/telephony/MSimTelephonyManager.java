/*
 * Stand-in for the maker's multi-SIM telephony manager (android.telephony.MSimTelephonyManager).
 */
package android.telephony;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

public class MSimTelephonyManager {
    private static final MSimTelephonyManager INSTANCE = new MSimTelephonyManager();

    public static MSimTelephonyManager getDefault() {
        return INSTANCE;
    }

    /** Returns the call state of the SIM slot. */
    public int getCallState(int slot) {
        TelephonyManager tm = getTelephonyManager();
        if (tm == null) {
            return TelephonyManager.CALL_STATE_IDLE;
        }
        int[] subIds = SubscriptionManager.getSubId(slot);
        return subIds == null || subIds.length == 0 ? tm.getCallState() : tm.getCallState(subIds[0]);
    }

    /** Returns the network type of the subscription. */
    public static int getNetworkType(int subId) {
        TelephonyManager tm = getTelephonyManager();
        return tm == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tm.getNetworkType(subId);
    }

    private static TelephonyManager getTelephonyManager() {
        Application app = ActivityThread.currentApplication();
        return app == null ? null : (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
