/*
 * Plain Gson bean for an app's reply: display text, a result code and text for speech, under the
 * displayText, resultCode and ttsText keys. It does not extend Payload, and each field stays null
 * until it is set or deserialized.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;

public class AppResponse {
    @SerializedName("displayText")
    private String mDisplayText;

    @SerializedName("resultCode")
    private String mResultCode;

    @SerializedName("ttsText")
    private String mTtsText;

    public String getDisplayText() {
        return mDisplayText;
    }

    public void setDisplayText(String displayText) {
        this.mDisplayText = displayText;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public void setResultCode(String resultCode) {
        this.mResultCode = resultCode;
    }

    public String getTtsText() {
        return mTtsText;
    }

    public void setTtsText(String ttsText) {
        this.mTtsText = ttsText;
    }
}
