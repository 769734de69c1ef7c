/*
 * Stand-in for the maker's service state helpers (com.huawei.android.telephony.ServiceStateEx).
 */
package com.huawei.android.telephony;

import android.os.Bundle;
import android.telephony.ServiceState;

public class ServiceStateEx {
    private ServiceStateEx() {
    }

    /** Returns the data registration state. */
    public static int getDataState(ServiceState state) {
        return state.getDataRegState();
    }

    /** Returns the voice registration state. */
    public static int getVoiceRegState(ServiceState state) {
        return state.getVoiceRegState();
    }

    /** Tells whether carrier aggregation is in use. */
    public static boolean isUsingCarrierAggregation(ServiceState state) {
        return state.isUsingCarrierAggregation();
    }

    /** Tells whether only emergency calls are possible. */
    public static boolean isEmergencyOnly(ServiceState state) {
        return state.isEmergencyOnly();
    }

    /** Returns the network type of the data connection. */
    public static int getDataNetworkType(ServiceState state) {
        return state.getDataNetworkType();
    }

    /** Makes a service state from the extras of a service state broadcast. */
    public static ServiceState newFromBundle(Bundle bundle) {
        return ServiceState.newFromBundle(bundle);
    }
}
