/*
 * Response model for the status query, using "code", "msg" and "data" keys instead of the
 * responseCode and responseDesc of NssResponseBean, and it does not extend that class. The nested
 * "data" object holds one "surveyStatus" string.
 */
package com.huawei.draleria.client.control.nss.bean;

import com.google.gson.annotations.SerializedName;

import app.util3.GsonWrapperUtils;

import java.util.Optional;

public class NssWebLinkStatusResponseBean {
    @SerializedName("code")
    private String mCode;
    @SerializedName("msg")
    private String mMsg;
    /**
     * Null when "data" is absent, so check it before calling getSurveyStatus.
     */
    @SerializedName("data")
    private DataBean mData;

    /**
     * Returns "" when the wrapper yields no value.
     */
    public String toJson() {
        Optional<String> optional = GsonWrapperUtils.toJsonString(this);
        if (!optional.isPresent()) {
            return "";
        }
        return optional.get();
    }

    public String getCode() {
        return mCode;
    }

    public DataBean getData() {
        return mData;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public void setData(DataBean data) {
        this.mData = data;
    }

    public void setMsg(String msg) {
        this.mMsg = msg;
    }

    public static class DataBean {
        /**
         * 调研状态
         */
        @SerializedName("surveyStatus")
        private String mSurveyStatus;

        public String getSurveyStatus() {
            return mSurveyStatus;
        }

        public void setSurveyStatus(String mSurveyStatus) {
            this.mSurveyStatus = mSurveyStatus;
        }
    }
}
