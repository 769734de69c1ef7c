/*
 * Base response model with the "responseCode" and "responseDesc" strings. Subclasses add their own
 * "responseData" object, and Gson fills these inherited fields from the same JSON object.
 */
package com.huawei.draleria.client.control.nss.bean;

import com.google.gson.annotations.SerializedName;

public class NssResponseBean {
    @SerializedName("responseCode")
    private String mResponseCode;
    @SerializedName("responseDesc")
    private String mResponseDesc;

    public String getResponseCode() {
        return mResponseCode;
    }

    public String getResponseDesc() {
        return mResponseDesc;
    }

    public void setResponseCode(String mResponseCode) {
        this.mResponseCode = mResponseCode;
    }

    public void setResponseDesc(String mResponseDesc) {
        this.mResponseDesc = mResponseDesc;
    }

}
