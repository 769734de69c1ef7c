/*
 * Gson-mapped payload naming an app to launch, by display name and package. Each field maps to the
 * JSON key in its annotation, and a missing key leaves that getter returning null.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * app launch payload
 *
 */
public class AppLaunchPayload extends Payload {
    @SerializedName("appName")
    private String mAppName;

    @SerializedName("packageName")
    private String mPackageName;

    /**
     * The Java name differs from the JSON key nlpPayload, so renaming the field is safe but
     * changing the annotation breaks parsing.
     */
    @SerializedName("nlpPayload")
    private String mNlpRecognizerPayload;

    public String getAppName() {
        return mAppName;
    }

    public String getNlpRecognizerPayload() {
        return mNlpRecognizerPayload;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setNlpRecognizerPayload(String nlpRecognizerPayload) {
        this.mNlpRecognizerPayload = nlpRecognizerPayload;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }
}
