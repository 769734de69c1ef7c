/*
 * Stand-in for the maker's device-authentication service: a party of an authentication.
 */
package com.huawei.security.deviceauth;

import java.util.Arrays;

/**
 * An authentication party.
 */
public class UserInfo {
    private final String serviceType;
    private final byte[] userId;
    private final int userType;

    public UserInfo(String serviceType, byte[] userId, int userType) {
        this.serviceType = serviceType;
        this.userId = userId == null ? new byte[0] : userId.clone();
        this.userType = userType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public byte[] getUserId() {
        return userId.clone();
    }

    public int getUserType() {
        return userType;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof UserInfo)) {
            return false;
        }
        UserInfo info = (UserInfo) other;
        return userType == info.userType && Arrays.equals(userId, info.userId)
            && (serviceType == null ? info.serviceType == null : serviceType.equals(info.serviceType));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(userId) * 31 + userType;
    }
}
