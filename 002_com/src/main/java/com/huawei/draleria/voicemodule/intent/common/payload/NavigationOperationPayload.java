/*
 * Gson-mapped payload carrying one integer under the JSON key type, which reads as 0 when the key
 * is missing.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

public class NavigationOperationPayload extends Payload {
    @SerializedName("type")
    private int mType;

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }
}
