/*
 * Single result entry from an app-open response, bound by Gson. CommonDirectiveGroup.openApp walks
 * a list of these and reads only ttsText from them.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;

/**
 * app response
 *
 */
public class AppResponse {
    @SerializedName("displayText")
    private String mDisplayText;

    /**
     * The result code is kept as text, not a number.
     */
    @SerializedName("resultCode")
    private String mResultCode;

    @SerializedName("ttsText")
    private String mTtsText;

    public String getDisplayText() {
        return mDisplayText;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public String getTtsText() {
        return mTtsText;
    }

    public void setDisplayText(String displayText) {
        this.mDisplayText = displayText;
    }

    public void setResultCode(String resultCode) {
        this.mResultCode = resultCode;
    }

    public void setTtsText(String ttsText) {
        this.mTtsText = ttsText;
    }
}
