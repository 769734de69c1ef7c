/*
 * Gson-bound call control request, holding an action and an answer mode as plain strings.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * 通话控制载荷
 *
 *
 */
public class CallControlPayload extends Payload {
    /**
     * Bound to the JSON key action, not controlAction, so the key and the field name must not be
     * confused.
     */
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
