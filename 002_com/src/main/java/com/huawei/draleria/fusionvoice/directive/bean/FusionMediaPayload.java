/*
 * Gson model for a media directive's payload: a list of slots, the target app's package and name,
 * and an action string, each bound to the JSON key in its SerializedName. Because it extends
 * Payload, Gson can fill it from the payload JSON object when it is the parameter type of a
 * registered directive method.
 */
package com.huawei.draleria.fusionvoice.directive.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.base.entity.Payload;
import com.huawei.draleria.base.entity.SlotsValuePayload;

import java.util.List;

/** 媒体指令JSON格式定义 */
public class FusionMediaPayload extends Payload {
    @SerializedName("slots")
    private List<SlotsValuePayload> mSlots;

    @SerializedName("packageName")
    private String mPackageName;

    @SerializedName("appName")
    private String mAppName;

    @SerializedName("action")
    private String mAction;

    public String getAction() {
        return mAction;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public List<SlotsValuePayload> getSlots() {
        return mSlots;
    }

    public void setAction(String action) {
        this.mAction = action;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setSlots(List<SlotsValuePayload> slots) {
        this.mSlots = slots;
    }
}
