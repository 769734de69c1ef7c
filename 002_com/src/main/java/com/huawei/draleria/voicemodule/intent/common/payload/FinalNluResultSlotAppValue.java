/*
 * Innermost part of an appName slot, read from the name and normalValue keys. Reaching it takes
 * FinalNluResultSlots.getAppName, then an element of that list, then getValue.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;

public class FinalNluResultSlotAppValue {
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
        this.mName = name;
    }

    public void setNormalValue(String normalValue) {
        this.mNormalValue = normalValue;
    }
}
