/*
 * One named slot of an NLP result, holding the list of values that Gson reads from the JSON key
 * "value".
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

import java.util.List;

/**
 * Slot payload
 *
 */
public class SlotsPayload extends Payload {
    @SerializedName("name")
    private String mName;

    @SerializedName("value")
    private List<SlotsValuePayload> mValueList;

    public String getName() {
        return mName;
    }

    /**
     * Named getValue, but it returns the whole list as stored, and that list is null when the key
     * is missing.
     */
    public List<SlotsValuePayload> getValue() {
        return mValueList;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setValue(List<SlotsValuePayload> valueList) {
        mValueList = valueList;
    }

}
