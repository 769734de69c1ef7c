/*
 * Request body for saving activation time: "sn", "npsId" and "siteCode" from its superclasses plus
 * "activatedTime", written out by the inherited toJson.
 */
package com.huawei.draleria.client.control.nss.bean;

import com.google.gson.annotations.SerializedName;

public class NssSaveActivationTimeBean extends NssQueryActivationTimeBean {
    @SerializedName("activatedTime")
    private String mActivatedTime;

    public String getActivatedTime() {
        return mActivatedTime;
    }

    public void setActivatedTime(String activatedTime) {
        this.mActivatedTime = activatedTime;
    }
}
