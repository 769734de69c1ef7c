package com.huawei.ids.pdk.databean.cloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One resource of a resource package query: its id and the version held now.
 */
public class CloudResPackSingleRequest {
    @Expose(deserialize = false)
    @SerializedName("resId")
    private String resId;

    @Expose(deserialize = false)
    @SerializedName("resVersion")
    private String resVersion;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getResVersion() {
        return resVersion;
    }

    public void setResVersion(String resVersion) {
        this.resVersion = resVersion;
    }
}
