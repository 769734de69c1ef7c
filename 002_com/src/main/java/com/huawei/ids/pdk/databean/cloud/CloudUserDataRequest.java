package com.huawei.ids.pdk.databean.cloud;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The request body of a user data upload or delete.
 */
public class CloudUserDataRequest {
    @SerializedName("uid")
    private String uid;

    @SerializedName("callingUid")
    private String callingUid;

    @SerializedName("requestId")
    private String requestId;

    @SerializedName("dataType")
    private String dataType;

    @SerializedName("dataValue")
    private String dataValue;

    @SerializedName("dataVersion")
    private String dataVersion;

    @SerializedName("keys")
    private Map<String, String> keys = new LinkedHashMap<>();

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCallingUid(String callingUid) {
        this.callingUid = callingUid;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    public void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
    }

    /**
     * Adds one key of the record; a key given again replaces its value.
     *
     * @param key key name
     * @param value key value
     */
    public void appendKeyAndValue(String key, String value) {
        keys.put(key, value);
    }
}
