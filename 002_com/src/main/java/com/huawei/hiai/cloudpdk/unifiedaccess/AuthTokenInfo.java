/*
 * Pairs a token with its expiry time in epoch milliseconds and answers whether that moment has
 * passed on the device clock.
 */
package com.huawei.hiai.cloudpdk.unifiedaccess;

import com.huawei.hiai.pdk.utils.HiAILog;

public class AuthTokenInfo {
    private static final String TAG = "AuthTokenInfo";

    private String mToken;

    /**
     * Epoch milliseconds. The default 0 makes a freshly created object count as expired.
     */
    private long mExpiredTime;

    /**
     * 校验token有效性
     *
     * @return token是否已过期
     */
    public boolean isTokenExpired() {
        long currentTime = System.currentTimeMillis();
        HiAILog.i(TAG, "check token,current time:" + currentTime + "expireTime:" + mExpiredTime);
        // The comparison is strict: with an expiry of 1000, a current time of 1000 is not expired
        // and 1001 is.
        return currentTime > mExpiredTime;
    }

    public long getExpiredTime() {
        return mExpiredTime;
    }

    public String getToken() {
        return mToken;
    }

    public void setExpiredTime(long expiredTime) {
        mExpiredTime = expiredTime;
    }

    public void setToken(String token) {
        mToken = token;
    }
}
