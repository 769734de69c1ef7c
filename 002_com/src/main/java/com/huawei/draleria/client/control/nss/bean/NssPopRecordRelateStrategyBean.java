/*
 * Gson model for one "IsRecordRelate" value, kept as a String rather than a boolean. A JSON true
 * or false therefore arrives as text, and callers compare strings.
 */
package com.huawei.draleria.client.control.nss.bean;

import com.google.gson.annotations.SerializedName;

import app.util3.GsonWrapperUtils;

import java.util.Optional;

public class NssPopRecordRelateStrategyBean {
    @SerializedName("IsRecordRelate")
    private String mRecordRelateInfo;

    /**
     * Returns "" when serialization gives no value.
     */
    public String toJson() {
        Optional<String> optional = GsonWrapperUtils.toJsonString(this);
        if (!optional.isPresent()) {
            return "";
        }
        return optional.get();
    }

    public String getRecordRelate() {
        return mRecordRelateInfo;
    }

    public void setRecordRelateInfo(String recordRelate) {
        this.mRecordRelateInfo = recordRelate;
    }
}
