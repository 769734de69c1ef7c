/*
 * Gson-bound navigation operation holding one integer type that reads as 0 when the key is absent.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * navigation operation payload
 *
 *
 */
public class NavigationOperationPayload extends Payload {
    @SerializedName("type")
    private int mType;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }
}
