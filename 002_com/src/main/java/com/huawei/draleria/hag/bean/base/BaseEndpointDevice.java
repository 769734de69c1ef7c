/*
 * Carries the device details nested under the device key of BaseEndpoint: identifiers, type codes
 * and version strings, each mapped to its JSON key by annotation. It is a plain holder with no
 * checks, so any value set is serialized as given.
 */
package com.huawei.draleria.hag.bean.base;

import com.google.gson.annotations.SerializedName;

public class BaseEndpointDevice {
    /**
     * deltaPlatformVer, deviceType and minApiLevel are primitive ints. An unset one defaults to 0
     * and can't be told apart from an explicit 0, while the String fields stay null until set.
     */
    @SerializedName("deltaPlatformVer")
    private int mDeltaPlatformVer;

    @SerializedName("deviceId")
    private String mDeviceId;

    @SerializedName("deviceType")
    private int mDeviceType;

    @SerializedName("minApiLevel")
    private int mMinApiLevel;

    @SerializedName("phoneType")
    private String mPhoneType;

    @SerializedName("prdVer")
    private String mPrdVer;

    @SerializedName("sysVer")
    private String mSysVer;

    public int getDeltaPlatformVer() {
        return mDeltaPlatformVer;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public int getMinApiLevel() {
        return mMinApiLevel;
    }

    public String getPhoneType() {
        return mPhoneType;
    }

    public String getPrdVer() {
        return mPrdVer;
    }

    public String getSysVer() {
        return mSysVer;
    }

    public void setDeltaPlatformVer(int deltaPlatformVer) {
        mDeltaPlatformVer = deltaPlatformVer;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setDeviceType(int deviceType) {
        mDeviceType = deviceType;
    }

    public void setMinApiLevel(int minApiLevel) {
        mMinApiLevel = minApiLevel;
    }

    public void setPhoneType(String phoneType) {
        mPhoneType = phoneType;
    }

    public void setPrdVer(String prdVer) {
        mPrdVer = prdVer;
    }

    public void setSysVer(String sysVer) {
        mSysVer = sysVer;
    }
}
