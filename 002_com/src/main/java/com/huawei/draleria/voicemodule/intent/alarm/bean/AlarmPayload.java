/*
 * Gson payload for an alarm's controlAction value. When the object is built with new, the field
 * starts as an empty string, not null.
 */
package com.huawei.draleria.voicemodule.intent.alarm.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

public class AlarmPayload extends Payload {
    @SerializedName("controlAction")
    private String mControlAction = "";

    public String getControlAction() {
        return mControlAction;
    }

    public void setControlAction(String mControlAction) {
        this.mControlAction = mControlAction;
    }
}
