/*
 * Carries the fields of an open-app request as Gson maps them from JSON: two integer codes, an app
 * name, a package name and a list of AppResponse entries. A key missing from the JSON leaves its
 * int at 0 and its string or list at null, so a code of 0 looks the same as an absent one.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

import java.util.List;

/**
 * open app payload
 *
 */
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
     * The list is stored and returned as the same reference, so a caller that changes it changes
     * this payload too.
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
        mAppCode = appCode;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setCommandCode(int commandCode) {
        mCommandCode = commandCode;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setResponses(List<AppResponse> responses) {
        mResponses = responses;
    }
}
