/*
 * Gson bean holding three string fields of a deep link, read from the JSON keys appPackage,
 * packageName and url; a key missing from the JSON leaves its field null.
 */
package com.huawei.draleria.voicemodule.intent.video.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.base.entity.Payload;

/**
 * Bean class for deeplink.
 *
 */
public class DeepLink extends Payload {
    /**
     * appPackage and packageName are separate keys with separate fields, and neither is filled
     * from the other.
     */
    @SerializedName("appPackage")
    private String mAppPackage;

    @SerializedName("packageName")
    private String mPackageName;

    @SerializedName("url")
    private String mUrl;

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
