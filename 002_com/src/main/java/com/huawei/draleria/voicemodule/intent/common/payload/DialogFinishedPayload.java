/*
 * Dialog state payload with two flags. The JSON key isStopDialog fills the field named
 * mIsDialogFinished, which isStopDialog and setIsStopDialog expose. isContinuousListening is
 * mapped the same way, and both flags are false when their keys are missing.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

public class DialogFinishedPayload extends Payload {
    @SerializedName("isStopDialog")
    private boolean mIsDialogFinished;

    @SerializedName("isContinuousListening")
    private boolean mIsContinuousListening;

    public boolean isContinuousListening() {
        return mIsContinuousListening;
    }

    public boolean isStopDialog() {
        return mIsDialogFinished;
    }

    public void setIsContinuousListening(boolean isContinuousListening) {
        this.mIsContinuousListening = isContinuousListening;
    }

    public void setIsStopDialog(boolean isDialogFinished) {
        this.mIsDialogFinished = isDialogFinished;
    }
}
