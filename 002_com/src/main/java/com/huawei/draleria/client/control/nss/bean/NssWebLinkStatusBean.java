/*
 * Request body for a survey status query, carrying "sn", "npsId" and "npsBatch" and serialized by
 * toJson.
 */
package com.huawei.draleria.client.control.nss.bean;

import com.google.gson.annotations.SerializedName;

import app.util3.GsonWrapperUtils;

import java.util.Optional;

public class NssWebLinkStatusBean {
    // 终端序列号
    @SerializedName("sn")
    private String mSn;
    // 调研问题ID
    @SerializedName("npsId")
    private String mNpsId;
    // 当前第几次发起调研
    @SerializedName("npsBatch")
    private String mNpsBatch;

    /**
     * Returns "" instead of null when serialization gives nothing.
     */
    public String toJson() {
        Optional<String> optional = GsonWrapperUtils.toJsonString(this);
        if (!optional.isPresent()) {
            return "";
        }
        return optional.get();
    }

    public String getNpsBatch() {
        return mNpsBatch;
    }

    public String getNpsId() {
        return mNpsId;
    }

    public String getSn() {
        return mSn;
    }

    public void setNpsBatch(String npsBatch) {
        this.mNpsBatch = npsBatch;
    }

    public void setNpsId(String npsId) {
        this.mNpsId = npsId;
    }

    public void setSn(String sn) {
        this.mSn = sn;
    }
}
