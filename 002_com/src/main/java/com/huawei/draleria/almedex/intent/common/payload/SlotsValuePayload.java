/*
 * One value of a slot as Gson reads it: a name and a normalValue string, both null when their keys
 * are absent from the JSON.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * Slot value payload
 *
 */
public class SlotsValuePayload extends Payload {
    @SerializedName("name")
    private String mName;

    @SerializedName("normalValue")
    private String mNormalValue;

    public String getName() {
        return mName;
    }

    public String getNormalValue() {
        return mNormalValue;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setNormalValue(String normalValue) {
        mNormalValue = normalValue;
    }


}
