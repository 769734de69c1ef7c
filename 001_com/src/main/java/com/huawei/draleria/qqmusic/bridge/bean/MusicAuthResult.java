/*
 * Holds the fields of one music authorisation response that Gson maps from JSON keys such as
 * "openId", "openToken", "nonce", "sign" and "expireTime". Plain getters and setters expose them.
 * When a key is absent, the string fields stay null and mExpireTime stays 0.
 */
package com.huawei.draleria.qqmusic.bridge.bean;

import com.google.gson.annotations.SerializedName;

/**
 * MusicAuthResult Entity class
 *
 */
public class MusicAuthResult {
    @SerializedName("openId")
    public String mOpenId;

    @SerializedName("openToken")
    public String mOpenToken;

    @SerializedName("nonce")
    public String mNonce;

    @SerializedName("sign")
    public String mSign;

    /**
     * Stored as a long exactly as it arrives, with no conversion or check in this class.
     */
    @SerializedName("expireTime")
    public long mExpireTime;

    public long getExpireTime() {
        return mExpireTime;
    }

    public String getNonce() {
        return mNonce;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getOpenToken() {
        return mOpenToken;
    }

    public String getSign() {
        return mSign;
    }

    public void setExpireTime(long expireTime) {
        mExpireTime = expireTime;
    }

    public void setNonce(String nonce) {
        mNonce = nonce;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public void setOpenToken(String openToken) {
        mOpenToken = openToken;
    }

    public void setSign(String sign) {
        mSign = sign;
    }
}
