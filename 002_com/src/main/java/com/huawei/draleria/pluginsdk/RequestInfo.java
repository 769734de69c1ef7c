/*
 * Holds a request type string and a JSONObject of parameters that a plugin passes to the host. The
 * constructor stores both values as given, null included, and setters can replace them later.
 */
package com.huawei.draleria.pluginsdk;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * Argument of IEngineCallback.requestDraleriaInfos; the serialized keys are requestType and
 * requestParams, whatever the fields are called.
 */
public class RequestInfo {
    @SerializedName("requestParams")
    private JSONObject mRequestParams;
    @SerializedName("requestType")
    private String mRequestType;

    public RequestInfo(String requestType, JSONObject requestParams) {
        mRequestType = requestType;
        mRequestParams = requestParams;
    }

    public JSONObject getRequestParams() {
        return mRequestParams;
    }

    public String getRequestType() {
        return mRequestType;
    }

    public void setRequestParams(JSONObject requestParams) {
        mRequestParams = requestParams;
    }

    public void setRequestType(String requestType) {
        mRequestType = requestType;
    }

    @Override
    public String toString() {
        // The printed form carries only the type, never the params.
        return "RequestInfo{requestType=" + mRequestType + "}";
    }
}
