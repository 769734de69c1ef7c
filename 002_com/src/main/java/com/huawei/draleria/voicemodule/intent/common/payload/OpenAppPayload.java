/*
 * Gson-mapped request to open an app, identified by an integer app code, a display name and a
 * package name, with a command code and a list of AppResponse entries. All fields are stored as
 * given, with no validation.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

import java.util.List;

public class OpenAppPayload extends Payload {
    @SerializedName("appCode")
    private int mAppCode;

    @SerializedName("appName")
    private String mAppName;

    @SerializedName("commandCode")
    private int mCommandCode;

    @SerializedName("packageName")
    private String mPackageName;

    /**
     * The responses list is held by reference: setResponses keeps the caller's list and
     * getResponses hands the same list back, so edits on either side are shared. It is null when
     * the key is missing.
     */
    @SerializedName("responses")
    private List<AppResponse> mResponses;

    public int getAppCode() {
        return mAppCode;
    }

    public String getAppName() {
        return mAppName;
    }

    public int getCommandCode() {
        return mCommandCode;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public List<AppResponse> getResponses() {
        return mResponses;
    }

    public void setAppCode(int appCode) {
        this.mAppCode = appCode;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setCommandCode(int commandCode) {
        this.mCommandCode = commandCode;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setResponses(List<AppResponse> appResponses) {
        this.mResponses = appResponses;
    }
}
