/*
 * Stand-in for the maker's older account SDK: a signed-in account.
 */
package com.huawei.hms.support.hwid.result;

/**
 * A signed-in account.
 */
public class AuthHuaweiId {
    private final String uid;
    private final String accessToken;

    public AuthHuaweiId(String uid, String accessToken) {
        this.uid = uid;
        this.accessToken = accessToken;
    }

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
