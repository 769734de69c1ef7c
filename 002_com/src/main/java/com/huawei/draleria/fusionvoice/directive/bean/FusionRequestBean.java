/*
 * Gson model for request data sent from the cloud: a session id, a text to speak, and a list of
 * request entries. Each entry pairs a Header with a payload object.
 */
package com.huawei.draleria.fusionvoice.directive.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONObject;

/** 云侧下发的符合要求的request数据 */
public class FusionRequestBean {
    /**
     * Stays null when the JSON has no "request" key; Gson creates an ArrayList here because that
     * is the declared field type.
     */
    @SerializedName("request")
    private ArrayList<RequestData> mRequest;

    @SerializedName("sessionId")
    private String mSessionId;

    @SerializedName("speakText")
    private String mSpeakText;

    /** request数据 */
    public static class RequestData {
        @SerializedName("header")
        private Header mHeader;
        /**
         * Typed as the org.json JSONObject, unlike the Gson JsonObject that FusionHeadPayload
         * keeps inside its Payload.
         */
        @SerializedName("payload")
        private JSONObject mPayload;

        public Header getHeader() {
            return mHeader;
        }

        public JSONObject getPayload() {
            return mPayload;
        }

        public void setHeader(Header header) {
            this.mHeader = header;
        }

        public void setPayload(JSONObject payload) {
            this.mPayload = payload;
        }
    }

    public ArrayList<RequestData> getRequest() {
        return mRequest;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getSpeakText() {
        return mSpeakText;
    }

    public void setRequest(ArrayList<RequestData> request) {
        this.mRequest = request;
    }

    public void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }

    public void setSpeakText(String speakText) {
        this.mSpeakText = speakText;
    }
}
