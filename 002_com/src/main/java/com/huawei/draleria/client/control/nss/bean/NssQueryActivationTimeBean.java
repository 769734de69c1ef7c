/*
 * Request body for querying activation time: the inherited "sn" and "npsId" keys plus "siteCode",
 * all serialized together by the inherited toJson.
 */
package com.huawei.draleria.client.control.nss.bean;

import com.google.gson.annotations.SerializedName;

public class NssQueryActivationTimeBean extends NssIntervalsTimeBean {
    @SerializedName("siteCode")
    private String mSiteCode;

    public String getSiteCode() {
        return mSiteCode;
    }

    public void setSiteCode(String siteCode) {
        this.mSiteCode = siteCode;
    }
}
