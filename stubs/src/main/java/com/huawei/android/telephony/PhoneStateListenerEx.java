/*
 * Stand-in for the maker's phone state listener (com.huawei.android.telephony.PhoneStateListenerEx).
 */
package com.huawei.android.telephony;

import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;

public class PhoneStateListenerEx extends PhoneStateListener {
    private int subId = -1;

    public PhoneStateListenerEx() {
        super();
    }

    public PhoneStateListenerEx(int subId, Looper looper) {
        super(new Handler(looper == null ? Looper.getMainLooper() : looper)::post);
        this.subId = subId;
    }

    /** Returns the subscription that the listener listens to. */
    public int getSubId() {
        return subId;
    }

    /** Returns the listen flag for carrier network changes. */
    public static int getListenCarrierNetwoekChange() {
        return PhoneStateListener.LISTEN_CARRIER_NETWORK_CHANGE;
    }
}
