/*
 * Gson bean that holds the JSON supportList array of strings.
 */
package com.huawei.draleria.mdmp.cardata.metadata.metadatabean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Phone json data corresponding to the Bean class
 */
public class PhoneMetaDataBean {
    private static final String TAG = ":PhoneMetaDataBean: ";
    /**
     * Null when the key is absent, so callers of getSupportDevicesList must handle null.
     */
    @SerializedName("supportList")
    private List<String> mSupportList = null;

    public List<String> getSupportDevicesList() {
        return mSupportList;
    }

    public void setSupportDevicesList(List<String> supportList) {
        mSupportList = supportList;
    }
}
