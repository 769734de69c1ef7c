/*
 * Gson-mapped payload with two strings, an app name and a package name, read from the appName and
 * packageName keys; either is null when its key is missing.
 */
package com.huawei.draleria.voicemodule.intent.video.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.base.entity.Payload;

public class StartApp extends Payload {
    @SerializedName("appName")
    private String mAppName;

    @SerializedName("packageName")
    private String mPackageName;

    public String getAppName() {
        return this.mAppName;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }
}
