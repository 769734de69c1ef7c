/*
 * Response model that adds a "responseData" object to the inherited responseCode and responseDesc
 * keys. The nested bean holds the survey fields npsId, npsTitle, batch, intervals and qty, all
 * kept as strings. Callers must parse any numbers themselves and handle null when a key is
 * missing.
 */
package com.huawei.draleria.client.control.nss.bean;

import com.google.gson.annotations.SerializedName;

public class NssIntervalsTimeResponseBean extends NssResponseBean {
    /**
     * Stays null when the JSON lacks "responseData", so callers must check it before reading the
     * nested fields.
     */
    @SerializedName("responseData")
    private ResponseDataBean mResponseData;

    public ResponseDataBean getResponseData() {
        return mResponseData;
    }

    public void setResponseData(ResponseDataBean responseData) {
        mResponseData = responseData;
    }

    /**
     * Count-like values such as batch, intervals and qty are String fields, for example "3" rather
     * than 3. Gson also accepts a JSON number for a String field and stores its text.
     */
    public static class ResponseDataBean {
        // 调研问题ID
        @SerializedName("npsId")
        private String mNpsId;
        // 调研问题title
        @SerializedName("npsTitle")
        private String mNpsTitle;
        // 调研次数
        @SerializedName("batch")
        private String mBatch;
        // 调研间隔
        @SerializedName("intervals")
        private String mIntervals;
        // 调研任务截止数量
        @SerializedName("qty")
        private String mQty;

        public String getBatch() {
            return mBatch;
        }

        public String getIntervals() {
            return mIntervals;
        }

        public String getNpsId() {
            return mNpsId;
        }

        public String getNpsTitle() {
            return mNpsTitle;
        }

        public String getQty() {
            return mQty;
        }

        public void setBatch(String mBatch) {
            this.mBatch = mBatch;
        }

        public void setIntervals(String mIntervals) {
            this.mIntervals = mIntervals;
        }

        public void setNpsId(String mNpsId) {
            this.mNpsId = mNpsId;
        }

        public void setNpsTitle(String mNpsTitle) {
            this.mNpsTitle = mNpsTitle;
        }

        public void setQty(String mQty) {
            this.mQty = mQty;
        }
    }
}
