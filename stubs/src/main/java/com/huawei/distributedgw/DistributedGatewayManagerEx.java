/*
 * Stand-in for the maker's distributed-gateway service (internet sharing to a connected device).
 * It keeps which network and interface pairs share, for this process; no traffic is routed.
 */
package com.huawei.distributedgw;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Internet sharing.
 */
public final class DistributedGatewayManagerEx {
    private static final Set<String> SHARING = ConcurrentHashMap.newKeySet();

    private DistributedGatewayManagerEx() {
    }

    public static boolean enableInternetSharing(int netId, String interfaceName) {
        return interfaceName != null && SHARING.add(netId + "/" + interfaceName);
    }

    public static boolean disableInternetSharing(int netId, String interfaceName) {
        return SHARING.remove(netId + "/" + interfaceName);
    }

    public static boolean isInternetSharing(int netId, String interfaceName) {
        return SHARING.contains(netId + "/" + interfaceName);
    }
}
