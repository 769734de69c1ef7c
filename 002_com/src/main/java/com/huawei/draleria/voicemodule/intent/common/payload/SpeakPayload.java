/*
 * Gson-mapped speech request carrying a text string and an SSML string, a language, a type string
 * and an async flag. No rule ties the text and SSML fields together, so either, both or neither
 * may be set. Async is false unless it is sent or set.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

public class SpeakPayload extends Payload {
    @SerializedName("async")
    private boolean mIsAsync;

    @SerializedName("language")
    private String mLanguage;

    @SerializedName("ssml")
    private String mSsml;

    @SerializedName("text")
    private String mText;

    /**
     * type is a free-form string here, with no fixed set of values checked in this class.
     */
    @SerializedName("type")
    private String mType;

    public String getLanguage() {
        return mLanguage;
    }

    public String getSsml() {
        return mSsml;
    }

    public String getText() {
        return mText;
    }

    public String getType() {
        return mType;
    }

    public boolean isAsync() {
        return mIsAsync;
    }

    public void setAsync(boolean isAsync) {
        this.mIsAsync = isAsync;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public void setSsml(String ssml) {
        this.mSsml = ssml;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public void setType(String type) {
        this.mType = type;
    }
}
