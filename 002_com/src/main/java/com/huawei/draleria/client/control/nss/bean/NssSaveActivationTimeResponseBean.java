/*
 * Response model for saving activation time, adding a "responseData" object to the inherited
 * responseCode and responseDesc.
 */
package com.huawei.draleria.client.control.nss.bean;

import com.google.gson.annotations.SerializedName;

public class NssSaveActivationTimeResponseBean extends NssResponseBean {
    @SerializedName("responseData")
    private ResponseDataBean mResponseData;

    public ResponseDataBean getResponseData() {
        return mResponseData;
    }

    public void setResponseData(ResponseDataBean responseData) {
        mResponseData = responseData;
    }

    /**
     * Extends the query request bean, so besides "id" and "activatedTime" it also reads "sn",
     * "npsId" and "siteCode" from responseData, and it has an inherited toJson.
     */
    public static class ResponseDataBean extends NssQueryActivationTimeBean {
        @SerializedName("id")
        private String mId;
        @SerializedName("activatedTime")
        private String mActivatedTime;

        public String getActivatedTime() {
            return mActivatedTime;
        }

        public String getId() {
            return mId;
        }

        public void setActivatedTime(String mActivatedTime) {
            this.mActivatedTime = mActivatedTime;
        }

        @Override
        public void setSn(String sn) {
            this.mId = sn;
        }
    }
}
