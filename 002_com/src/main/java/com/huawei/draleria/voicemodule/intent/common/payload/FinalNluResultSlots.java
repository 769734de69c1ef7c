/*
 * Slots of a final NLU result. Only the appName slot is mapped here, as a list of
 * FinalNluResultSlotAppName entries.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FinalNluResultSlots {
    @SerializedName("appName")
    private List<FinalNluResultSlotAppName> mAppName;

    public List<FinalNluResultSlotAppName> getAppName() {
        return mAppName;
    }

    public void setAppName(List<FinalNluResultSlotAppName> appName) {
        this.mAppName = appName;
    }
}
