/*
 * Stand-in for the maker's device-authentication service, a security service that is not rebuilt.
 * It keeps the registered users and trusted peers, but runs no pairing protocol: binding,
 * authenticating and received peer data answer ERROR_NOT_SUPPORTED, and no peer becomes trusted.
 */
package com.huawei.security.deviceauth;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device-authentication service.
 */
public final class HwDeviceAuthManager {
    /** Result of a call that succeeded. */
    public static final int SUCCESS = 0;

    /** Result of a step that needs the pairing protocol, which is not here. */
    public static final int ERROR_NOT_SUPPORTED = -1;

    /** Result of a call made while the service is not connected. */
    public static final int ERROR_NOT_CONNECTED = -2;

    private final HwDevAuthConnectionCallback connectionCallback;
    private final Set<UserInfo> users = ConcurrentHashMap.newKeySet();
    private final Set<UserInfo> trustedPeers = ConcurrentHashMap.newKeySet();
    private volatile boolean connected;

    private HwDeviceAuthManager(HwDevAuthConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    /**
     * A manager.
     *
     * @param context context
     * @param callback hears the connection state
     * @return the manager
     */
    public static HwDeviceAuthManager getInstance(Context context, HwDevAuthConnectionCallback callback) {
        return new HwDeviceAuthManager(callback);
    }

    /**
     * Connects to the service.
     *
     * @return true; the callback hears it connected
     */
    public boolean connectDeviceAuthService() {
        connected = true;
        if (connectionCallback != null) {
            connectionCallback.onServiceConnected();
        }
        return true;
    }

    /**
     * Disconnects from the service.
     */
    public void disconnectDeviceAuthService() {
        connected = false;
        if (connectionCallback != null) {
            connectionCallback.onServiceDisconnected();
        }
    }

    public int registerNewUser(UserInfo userInfo, int type, String extra, byte[] data) {
        if (!connected) {
            return ERROR_NOT_CONNECTED;
        }
        users.add(userInfo);
        return SUCCESS;
    }

    /**
     * Ids of the trusted peers of a service type, hex-encoded.
     *
     * @param groupId group, unused
     * @param serviceType service type
     * @param userType type of the asking user
     * @param userId id of the asking user
     * @param isHex ids hex-encoded (always)
     * @return the ids
     */
    public List<String> listTrustPeers(String groupId, String serviceType, int userType, byte[] userId, boolean isHex) {
        List<String> ids = new ArrayList<>();
        for (UserInfo peer : trustedPeers) {
            if (serviceType == null || serviceType.equals(peer.getServiceType())) {
                StringBuilder hex = new StringBuilder();
                for (byte b : peer.getUserId()) {
                    hex.append(String.format("%02X", b & 0xff));
                }
                ids.add(hex.toString());
            }
        }
        return ids;
    }

    public int deleteLocalAuthInfo(UserInfo peer) {
        return trustedPeers.remove(peer) ? SUCCESS : ERROR_NOT_SUPPORTED;
    }

    public int authenticatePeer(OperationParameter parameter, String extra, int keyLength) {
        return connected ? ERROR_NOT_SUPPORTED : ERROR_NOT_CONNECTED;
    }

    public int bindPeer(OperationParameter parameter, String pinCode, int keyLength) {
        return connected ? ERROR_NOT_SUPPORTED : ERROR_NOT_CONNECTED;
    }

    public int processReceivedData(OperationParameter parameter, byte[] data) {
        return connected ? ERROR_NOT_SUPPORTED : ERROR_NOT_CONNECTED;
    }

    public int cancelRequest(String sessionId) {
        return connected ? SUCCESS : ERROR_NOT_CONNECTED;
    }
}
