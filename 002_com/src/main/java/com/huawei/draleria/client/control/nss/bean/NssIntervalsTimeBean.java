/*
 * Request body with the "sn" and "npsId" keys, turned into JSON text by toJson.
 * NssQueryActivationTimeBean and NssSaveActivationTimeBean extend it with more keys.
 */
package com.huawei.draleria.client.control.nss.bean;

import com.google.gson.annotations.SerializedName;

import app.util3.GsonWrapperUtils;

import java.util.Optional;

public class NssIntervalsTimeBean {
    // 终端序列号
    @SerializedName("sn")
    private String mSn;
    // 调研任务ID
    @SerializedName("npsId")
    private String mNpsId;

    /**
     * Passes this, which may be a subclass instance, to the wrapper, and returns "" instead of
     * null when the Optional is empty.
     */
    public String toJson() {
        Optional<String> optional = GsonWrapperUtils.toJsonString(this);
        if (!optional.isPresent()) {
            return "";
        }
        return optional.get();
    }

    public String getNpsId() {
        return mNpsId;
    }

    public String getSn() {
        return mSn;
    }

    public void setNpsId(String npsId) {
        this.mNpsId = npsId;
    }

    public void setSn(String sn) {
        this.mSn = sn;
    }
}
