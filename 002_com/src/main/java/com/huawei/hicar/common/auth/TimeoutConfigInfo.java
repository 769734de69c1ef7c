/*
 * Gson model holding a config's timeout and timeout policy as raw strings under the JSON keys
 * timeout and timeoutPolicy. FullDuplexConfigInfo and the config returned by
 * HagBlockWhiteManager.setConfigFileInfo both build on it.
 */
package com.huawei.hicar.common.auth;

import com.google.gson.annotations.SerializedName;

public class TimeoutConfigInfo {
    /**
     * 超时时间
     */
    @SerializedName("timeout")
    private String mTimeout;

    /**
     * 超时策略
     */
    @SerializedName("timeoutPolicy")
    private String mTimeoutPolicy;

    public String getTimeout() {
        return mTimeout;
    }

    public String getTimeoutPolicy() {
        return mTimeoutPolicy;
    }

    public void setTimeout(String mTimeout) {
        this.mTimeout = mTimeout;
    }

    public void setTimeoutPolicy(String mTimeoutPolicy) {
        this.mTimeoutPolicy = mTimeoutPolicy;
    }
}
