package com.huawei.ids.pdk.operator;

import com.huawei.ids.pdk.databean.cloud.CloudDataResponse;
import com.huawei.ids.pdk.databean.cloud.common.ResponseNameSpace;

import java.util.Collections;
import java.util.List;

/**
 * The result of a public data query: its return code, description and the namespaces found.
 */
public class QueryCloudPublicDataResponse {
    private int mRetCode;

    private String mDescription;

    private List<ResponseNameSpace> mNameSpaces = Collections.emptyList();

    public QueryCloudPublicDataResponse(int retCode) {
        mRetCode = retCode;
    }

    public QueryCloudPublicDataResponse(CloudDataResponse response) {
        mRetCode = response.getRetCode();
        mDescription = response.getDescription();
    }

    public int getRetCode() {
        return mRetCode;
    }

    public void setRetCode(int retCode) {
        mRetCode = retCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public List<ResponseNameSpace> getNameSpaces() {
        return mNameSpaces;
    }

    public void setNameSpaces(List<ResponseNameSpace> nameSpaces) {
        mNameSpaces = nameSpaces;
    }
}
