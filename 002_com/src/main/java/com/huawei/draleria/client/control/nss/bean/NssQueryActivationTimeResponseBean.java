/*
 * Response model whose "responseData" object carries one "activatedTime" string beside the
 * inherited responseCode and responseDesc.
 */
package com.huawei.draleria.client.control.nss.bean;

import com.google.gson.annotations.SerializedName;

public class NssQueryActivationTimeResponseBean extends NssResponseBean {
    @SerializedName("responseData")
    private ResponseDataBean mResponseData;

    public ResponseDataBean getResponseData() {
        return mResponseData;
    }

    public void setResponseData(ResponseDataBean responseData) {
        mResponseData = responseData;
    }

    /**
     * The time is kept as the raw string from the JSON, with no parsing or format check here, and
     * it is null when the key is absent.
     */
    public static class ResponseDataBean {
        // 激活时间
        @SerializedName("activatedTime")
        private String mActivatedTime;

        public String getActivatedTime() {
            return mActivatedTime;
        }

        public void setActivatedTime(String mActivatedTime) {
            this.mActivatedTime = mActivatedTime;
        }
    }
}
