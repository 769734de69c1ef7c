/*
 * Call control payload that maps the JSON key action to mControlAction and answerMode to
 * mAnswerMode. The key is action, not controlAction as in AlarmPayload, so JSON for the two
 * payloads is not interchangeable.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

public class CallControlPayload extends Payload {
    @SerializedName("action")
    private String mControlAction;

    @SerializedName("answerMode")
    private String mAnswerMode;

    public String getAnswerMode() {
        return mAnswerMode;
    }

    public String getControlAction() {
        return mControlAction;
    }

    public void setAnswerMode(String answerMode) {
        this.mAnswerMode = answerMode;
    }

    public void setControlAction(String controlAction) {
        this.mControlAction = controlAction;
    }
}
