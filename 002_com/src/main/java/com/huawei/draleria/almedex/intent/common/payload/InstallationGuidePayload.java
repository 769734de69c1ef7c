/*
 * Gson-bound payload for an installation guide. It carries app name and package under the same
 * keys as AppLaunchPayload, plus a keyword.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * installation guide payload
 *
 *
 */
public class InstallationGuidePayload extends Payload {
    @SerializedName("appName")
    private String mAppName;

    @SerializedName("packageName")
    private String mPackageName;

    /**
     * Bound to the camel-case key keyWord; a key spelled keyword would not match.
     */
    @SerializedName("keyWord")
    private String mKeyWord;

    public String getAppName() {
        return mAppName;
    }

    public String getKeyWord() {
        return mKeyWord;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setKeyWord(String keyWord) {
        this.mKeyWord = keyWord;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }
}
