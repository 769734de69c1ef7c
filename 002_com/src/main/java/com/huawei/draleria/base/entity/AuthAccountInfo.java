package com.huawei.draleria.base.entity;

/**
 * 授权账号信息
 *
 */
public class AuthAccountInfo {
    /**
     * 账号昵称
     */
    private String mName;

    /**
     * 授权AccessToken
     */
    private String mAccessToken;

    /**
     * 头像链接
     */
    private String mAvatarUri;

    /**
     * HuaweiId 用户id
     */
    private String mUid;

    /**
     *  Get account access token
     *
     * @return access token
     */
    public String getAccessToken() {
        // All fields start null and are stored exactly as passed; no setter checks or trims its
        // input.
        return mAccessToken;
    }

    /**
     *  Get account avatar uri
     *
     * @return avatar uri
     */
    public String getAvatarUri() {
        return mAvatarUri;
    }

    /**
     *  Get account name
     *
     * @return mName
     */
    public String getName() {
        return mName;
    }

    /**
     *  Get HuaweiId uid
     *
     * @return uid
     */
    public String getUid() {
        return mUid;
    }

    /**
     *  Set account user name
     *
     * @param name user name
     */
    public void semName(String name) {
        // This is the only method that writes mName, so getName returns whatever was last passed
        // here.
        this.mName = name;
    }

    /**
     *  Set account access token
     *
     * @param accessToken account access token
     */
    public void setAccessToken(String accessToken) {
        // The token is kept as a plain string field for the object's lifetime and returned
        // unchanged by getAccessToken.
        this.mAccessToken = accessToken;
    }

    /**
     *  Set account avatar uri
     *
     * @param avatarUri avatar uri
     */
    public void setAvatarUri(String avatarUri) {
        this.mAvatarUri = avatarUri;
    }

    /**
     *  Set HuaweiId uid
     *
     * @param uid Account uid
     */
    public void setUid(String uid) {
        this.mUid = uid;
    }
}
