/*
 * Carries a single integer for a preference update, read from the JSON key "params"; it is 0 when
 * the key is missing.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * 偏好更新payload
 *
 */
public class PreferenceUpdatePayload extends Payload {
    @SerializedName("params")
    private int mParams;

    public int getParams() {
        return mParams;
    }

    public void setParams(int params) {
        mParams = params;
    }
}
