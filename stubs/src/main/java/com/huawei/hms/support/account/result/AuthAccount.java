/*
 * Stand-in for the maker's account SDK: a signed-in account.
 */
package com.huawei.hms.support.account.result;

/**
 * A signed-in account.
 */
public class AuthAccount {
    private final String uid;
    private final String displayName;
    private final String accessToken;
    private final String avatarUri;

    public AuthAccount(String uid, String displayName, String accessToken, String avatarUri) {
        this.uid = uid;
        this.displayName = displayName;
        this.accessToken = accessToken;
        this.avatarUri = avatarUri;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAvatarUriString() {
        return avatarUri;
    }
}
