/*
 * Carries an app-launch request that Gson fills from the JSON keys appName, nlpPayload and
 * packageName. The fields have plain getters and setters with no validation, so a missing key
 * leaves its field null.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.deviceai.message.Payload;

/**
 * 通用能力 AppLaunch payload实体
 */
public class AppLaunchPayload extends Payload {
    /**
     * app名称
     */
    @SerializedName("appName")
    private String mAppName;

    /**
     * nlp解析结果
     */
    @SerializedName("nlpPayload")
    private String mNlpRecognizerPayload;

    /**
     * 包名
     */
    @SerializedName("packageName")
    private String mPackageName;

    public String getAppName() {
        return this.mAppName;
    }

    /**
     * The nlpPayload value is kept as a raw string and is not parsed further here.
     */
    public String getNlpRecognizerPayload() {
        return this.mNlpRecognizerPayload;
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
