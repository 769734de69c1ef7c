/*
 * Response model whose "responseData" object returns the survey link as "npsLink" plus its
 * "language" and "npsId", beside the inherited responseCode and responseDesc.
 */
package com.huawei.draleria.client.control.nss.bean;

import com.google.gson.annotations.SerializedName;

public class NssWebLinkResponseBean extends NssResponseBean {
    @SerializedName("responseData")
    private ResponseDataBean mResponseData;

    public ResponseDataBean getResponseData() {
        return mResponseData;
    }

    public void setResponseData(ResponseDataBean responseData) {
        mResponseData = responseData;
    }

    /**
     * All three values are plain strings taken as sent, and npsLink is not checked as a URL here.
     * Each is null when its key is missing, and the whole object is null when "responseData" is
     * absent.
     */
    public static class ResponseDataBean {
        @SerializedName("npsLink")
        private String mNpsLink;
        @SerializedName("language")
        private String mLanguage;
        @SerializedName("npsId")
        private String mNpsId;

        public String getLanguage() {
            return mLanguage;
        }

        public String getNpsId() {
            return mNpsId;
        }

        public String getNpsLink() {
            return mNpsLink;
        }

        public void setLanguage(String mLanguage) {
            this.mLanguage = mLanguage;
        }

        public void setNpsId(String mNpsId) {
            this.mNpsId = mNpsId;
        }

        public void setNpsLink(String mNpsLink) {
            this.mNpsLink = mNpsLink;
        }
    }
}
