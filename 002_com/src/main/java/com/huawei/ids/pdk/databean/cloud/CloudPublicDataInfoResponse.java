package com.huawei.ids.pdk.databean.cloud;

import com.google.gson.annotations.SerializedName;
import com.huawei.ids.pdk.databean.cloud.common.ResponseNameSpace;

import java.util.List;

/**
 * The response body of a public data query.
 */
public class CloudPublicDataInfoResponse {
    @SerializedName("retCode")
    private int retCode;

    @SerializedName("description")
    private String description;

    @SerializedName("namespaces")
    private List<ResponseNameSpace> namespaces;

    public int getRetCode() {
        return retCode;
    }

    public String getDescription() {
        return description;
    }

    public List<ResponseNameSpace> getNamespaces() {
        return namespaces;
    }
}
