/*
 * One appName slot entry. Its value object, under the value key, carries the name and the normal
 * value.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;

public class FinalNluResultSlotAppName {
    @SerializedName("value")
    private FinalNluResultSlotAppValue mValue;

    public FinalNluResultSlotAppValue getValue() {
        return mValue;
    }

    public void setValue(FinalNluResultSlotAppValue value) {
        this.mValue = value;
    }
}
