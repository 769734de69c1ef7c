package com.huawei.ids.pdk.databean.cloud;

import com.google.gson.annotations.SerializedName;
import com.huawei.ids.pdk.databean.outer.NameSpace;

import java.util.List;

/**
 * The request body of a public data query.
 */
public class CloudPublicDataInfoRequest {
    @SerializedName("callingUid")
    private String callingUid;

    @SerializedName("requestId")
    private String requestId;

    @SerializedName("namespaces")
    private List<NameSpace> nameSpaces;

    public void setCallingUid(String callingUid) {
        this.callingUid = callingUid;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setNameSpaces(List<NameSpace> nameSpaces) {
        this.nameSpaces = nameSpaces;
    }
}
