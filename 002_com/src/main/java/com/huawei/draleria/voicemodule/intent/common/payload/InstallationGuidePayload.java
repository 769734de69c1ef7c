/*
 * Install guidance payload that names an app by display name, keyword and package name, read from
 * the appName, keyWord and packageName keys. It adds no logic of its own to Payload, and the three
 * strings stay null when their keys are missing.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

public class InstallationGuidePayload extends Payload {
    @SerializedName("appName")
    private String mAppName;

    @SerializedName("keyWord")
    private String mKeyWord;

    @SerializedName("packageName")
    private String mPackageName;

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public String getKeyWord() {
        return mKeyWord;
    }

    public void setKeyWord(String keyWord) {
        this.mKeyWord = keyWord;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }
}
