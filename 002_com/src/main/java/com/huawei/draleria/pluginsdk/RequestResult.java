/*
 * Pairs an int invoke result with a JSONObject payload, as returned by
 * IEngineCallback.requestDraleriaInfos. Both values are stored unchecked and can be replaced
 * through setters.
 */
package com.huawei.draleria.pluginsdk;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * Reply from requestDraleriaInfos: an int invoke result plus a JSON payload; the serialized keys are
 * fixed by SerializedName.
 */
public class RequestResult {
    /**
     * Public key-name constant set to resultType; no method of this class reads it.
     */
    public static final String RESULT_TYPE = "resultType";
    @SerializedName("invokeResult")
    private int mInvokeResult;
    @SerializedName("requestResult")
    private JSONObject mRequestResult;

    public RequestResult(int invokeResult, JSONObject requestResult) {
        mInvokeResult = invokeResult;
        mRequestResult = requestResult;
    }

    public int getInvokeResult() {
        return mInvokeResult;
    }

    public JSONObject getRequestResult() {
        return mRequestResult;
    }

    public void setInvokeResult(int invokeResult) {
        mInvokeResult = invokeResult;
    }

    public void setRequestResult(JSONObject requestResult) {
        mRequestResult = requestResult;
    }

    @Override
    public String toString() {
        // Prints only the int result, not the JSON payload.
        return "RequestResult{mInvokeResult=" + mInvokeResult + "}";
    }
}
