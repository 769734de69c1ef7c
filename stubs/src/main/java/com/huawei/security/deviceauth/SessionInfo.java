/*
 * Stand-in for the maker's device-authentication service: one authentication session between
 * this device and a peer.
 */
package com.huawei.security.deviceauth;

/**
 * An authentication session.
 */
public class SessionInfo {
    private final String sessionId;
    private final UserInfo self;
    private final UserInfo peer;

    public SessionInfo(String sessionId, String serviceType, byte[] selfId, int selfType, byte[] peerId, int peerType,
        String extra) {
        this.sessionId = sessionId;
        this.self = new UserInfo(serviceType, selfId, selfType);
        this.peer = new UserInfo(serviceType, peerId, peerType);
    }
}
