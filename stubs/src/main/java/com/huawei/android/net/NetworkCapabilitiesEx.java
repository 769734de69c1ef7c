/*
 * Stand-in for the maker's network capability helpers (com.huawei.android.net.NetworkCapabilitiesEx).
 */
package com.huawei.android.net;

import android.net.NetworkCapabilities;

public class NetworkCapabilitiesEx {
    private NetworkCapabilitiesEx() {
    }

    /** Returns the transports of the network. */
    public static int[] getTransportTypes(NetworkCapabilities capabilities) {
        return capabilities == null ? new int[0] : capabilities.getTransportTypes();
    }
}
