package com.huawei.ids.pdk.databean.cloud;

/**
 * The answers that the data service gives without a cloud response, each with its return code
 * and description (the ids result codes: 0 success, negative failures).
 */
public enum CloudDataResponse {
    PARAM_INVALID_RESPONSE(-2, "the params is invalid"),

    ACCESS_SERVER_EXCEPTION_RESPONSE(-10, "access server error"),

    /**
     * The data is the same as the last upload within its expiry time, so nothing is sent.
     */
    UPLOAD_SAME_DATA_RESPONSE(0, "the data is not changed"),

    /**
     * The same query was already made within its expiry time, so it is not sent again.
     */
    REQUEST_INTERVAL_TOO_SHORT_RESPONSE(-1, "request interval is too short");

    private final int mRetCode;

    private final String mDescription;

    CloudDataResponse(int retCode, String description) {
        mRetCode = retCode;
        mDescription = description;
    }

    public int getRetCode() {
        return mRetCode;
    }

    public String getDescription() {
        return mDescription;
    }
}
