/*
 * Gson-mapped payload whose "finalNluResult" key is read into a FinalNluResultBean; the field
 * stays null when the key is absent.
 */
package com.huawei.deviceai.message;

import com.google.gson.annotations.SerializedName;

public class NluResultPayload {
    @SerializedName(value = "finalNluResult")
    private FinalNluResultBean mFinalNluResult;

    public FinalNluResultBean getFinalNluResult() {
        return mFinalNluResult;
    }

    public void setFinalNluResult(FinalNluResultBean finalNluResult) {
        mFinalNluResult = finalNluResult;
    }
}
