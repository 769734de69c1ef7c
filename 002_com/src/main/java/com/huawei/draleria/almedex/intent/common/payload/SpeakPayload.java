/*
 * Holds what the assistant is asked to speak: plain text or SSML markup, a language, a type string
 * and an async flag. Gson reads each of these from its named key.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * Speak payload
 *
 */
public class SpeakPayload extends Payload {
    /**
     * This flag is false when the key is missing from the JSON.
     */
    @SerializedName("async")
    private boolean mAsync;

    @SerializedName("language")
    private String mLanguage;

    /**
     * This field and the text field can both be set at once; the class does not choose between
     * them.
     */
    @SerializedName("ssml")
    private String mSsml;

    @SerializedName("text")
    private String mText;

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
        return mAsync;
    }

    public void setAsync(boolean async) {
        mAsync = async;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setSsml(String ssml) {
        mSsml = ssml;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setType(String type) {
        mType = type;
    }
}
