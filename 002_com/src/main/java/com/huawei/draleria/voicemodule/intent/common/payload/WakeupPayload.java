/*
 * Carries the wakeupType string that Gson reads from JSON. It extends Payload and stores the value
 * as-is, with no check against known types.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.deviceai.message.Payload;

/**
 * 唤醒获取类型
 */
public class WakeupPayload extends Payload {
    /**
     * 唤醒类型
     */
    @SerializedName("wakeupType")
    private String mWakeupType;

    public String getWakeupType() {
        return mWakeupType;
    }

    public void setWakeupType(String wakeupType) {
        mWakeupType = wakeupType;
    }
}
