package com.huawei.ids.pdk.databean.cloud;

import com.google.gson.annotations.SerializedName;

/**
 * The request body of a contacts upload or delete.
 */
public class CloudContactsRequest {
    @SerializedName("ownerId")
    private String ownerId;

    @SerializedName("uid")
    private String uid;

    @SerializedName("callingUid")
    private String callingUid;

    @SerializedName("requestId")
    private String requestId;

    @SerializedName("contacts")
    private String contacts;

    @SerializedName("extension")
    private String extension;

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCallingUid(String callingUid) {
        this.callingUid = callingUid;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
