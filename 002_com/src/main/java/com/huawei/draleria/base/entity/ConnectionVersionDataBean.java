/*
 * A Gson-mapped result of a connection-version check. It holds the connection, model, iConnect and
 * DraleRia version strings, an int success code, a failure message and a BLE cost time. Every
 * field starts at a default: empty strings, FAILED and -1. Gson keeps these defaults for keys that
 * are missing from the JSON, because the class has a no-argument constructor.
 */
package com.huawei.draleria.base.entity;

import com.google.gson.annotations.SerializedName;

public class ConnectionVersionDataBean {

    /**
     * Codes for the isSucceed field: SUCCEED is 0 and FAILED is 1.
     */
    public static final int SUCCEED = 0;

    public static final int FAILED = 1;

    @SerializedName("connectionVersion")
    private String mConnectionVersion = "";

    @SerializedName("modelId")
    private String mModelId = "";

    @SerializedName("isSucceed")
    private int mIsSucceed = FAILED;

    @SerializedName("failedMsg")
    private String mFailedMsg = "";

    /**
     * Stays -1 until a cost time is set or parsed.
     */
    @SerializedName("bleCostTime")
    private long mBleCostTime = -1;

    @SerializedName("iConnectVersion")
    private String mIConnectVersion = "";

    @SerializedName("draleRiaVersion")
    private String mDraleRiaVersion = "";

    public long getBleCostTime() {
        return mBleCostTime;
    }

    public String getConnectionVersion() {
        return mConnectionVersion;
    }

    public String getFailedMsg() {
        return mFailedMsg;
    }

    public String getDraleRiaVersion() {
        return mDraleRiaVersion;
    }

    public String getIConnectVersion() {
        return mIConnectVersion;
    }

    public String getModelId() {
        return mModelId;
    }

    /**
     * Returns the int code rather than a boolean; compare it with SUCCEED or FAILED.
     */
    public int isSucceed() {
        return mIsSucceed;
    }

    public void setBleCostTime(long bleCostTime) {
        this.mBleCostTime = bleCostTime;
    }

    public void setConnectionVersion(String connectionVersion) {
        this.mConnectionVersion = connectionVersion;
    }

    public void setFailedMsg(String failedMsg) {
        this.mFailedMsg = failedMsg;
    }

    public void setDraleRiaVersion(String draleRiaVersion) {
        this.mDraleRiaVersion = draleRiaVersion;
    }

    public void setIConnectVersion(String iConnectVersion) {
        this.mIConnectVersion = iConnectVersion;
    }

    public void setModelId(String modelId) {
        this.mModelId = modelId;
    }

    public void setSucceed(int succeed) {
        this.mIsSucceed = succeed;
    }
}
