/*
 * Gson-mapped payload holding a single intent name under the JSON key intentName; it stays null
 * when that key is absent.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

public class NavigationCruisePayload extends Payload {
    @SerializedName("intentName")
    private String mIntentName;

    public String getIntentName() {
        return mIntentName;
    }

    public void setIntentName(String intentName) {
        this.mIntentName = intentName;
    }
}
