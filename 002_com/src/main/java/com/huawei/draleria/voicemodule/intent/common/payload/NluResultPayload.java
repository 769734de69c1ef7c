/*
 * Gson bean wrapping one finalNluResult object, which is null when that key is absent; it does not
 * extend Payload.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;

public class NluResultPayload {
    @SerializedName("finalNluResult")
    private FinalNluResultBean mFinalNluResult;

    public FinalNluResultBean getFinalNluResult() {
        return mFinalNluResult;
    }

    public void setFinalNluResult(FinalNluResultBean finalNluResult) {
        this.mFinalNluResult = finalNluResult;
    }

}
