/*
 * Gson-mapped payload with one integer under the JSON key params; despite the plural key it holds
 * a single int, which is 0 when absent.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

public class PreferenceUpdatePayload extends Payload {
    @SerializedName("params")
    private int mParams;

    public int getParams() {
        return mParams;
    }

    public void setParams(int params) {
        this.mParams = params;
    }
}
