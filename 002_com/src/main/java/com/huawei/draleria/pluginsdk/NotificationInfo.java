/*
 * Carries a notification type string and a JSONObject of parameters, handed to a plugin through
 * notifyOndeviceAiDraleriaInfos. The constructor stores both values unchecked, so either may be
 * null, and setters can replace them later.
 */
package com.huawei.draleria.pluginsdk;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * Payload for notifyOndeviceAiDraleriaInfos; the SerializedName keys fix the JSON names, so renaming
 * fields does not change them.
 */
public class NotificationInfo {
    @SerializedName("notifyParams")
    private JSONObject mNotifyParams;
    @SerializedName("notifyType")
    private String mNotifyType;

    public NotificationInfo(String notifyType, JSONObject notifyParams) {
        mNotifyType = notifyType;
        mNotifyParams = notifyParams;
    }

    public JSONObject getNotifyParams() {
        return mNotifyParams;
    }

    public String getNotifyType() {
        return mNotifyType;
    }

    public void setNotifyParams(JSONObject notifyParams) {
        mNotifyParams = notifyParams;
    }

    public void setNotifyType(String notifyType) {
        mNotifyType = notifyType;
    }

    @Override
    public String toString() {
        // Only the type is printed; the params object is left out.
        return "NotificationInfo{mNotifyType='" + mNotifyType + "}";
    }
}
