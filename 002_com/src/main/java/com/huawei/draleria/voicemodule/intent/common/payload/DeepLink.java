/*
 * Deep link target read from the packageName, url and appPackage keys, reached from CardParams
 * through Directive. packageName and appPackage are separate fields with separate keys, so setting
 * one leaves the other unchanged.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.base.entity.Payload;

public class DeepLink extends Payload {
    @SerializedName("packageName")
    private String mPackageName;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("appPackage")
    private String mAppPackage;

    public String getAppPackage() {
        return mAppPackage;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setAppPackage(String appPackage) {
        this.mAppPackage = appPackage;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }
}
