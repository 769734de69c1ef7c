/*
 * Holds a static-resource request made of a resource category, a resource name and a nested
 * terminal description, each mapped to a JSON key by its SerializedName annotation. It inherits
 * toJson from HagRequestBody, so callers fill it through the setters and then serialize it. Unset
 * String fields stay null and the int deviceType stays 0.
 */
package com.huawei.draleria.hag.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 静态资源请求体
 *
 */
public class StaticResRequestBody extends HagRequestBody {
    /**
     * The Java field names differ from the JSON keys. The SerializedName value, not the field
     * name, is what appears in the serialized body, so renaming a field keeps the wire format but
     * changing an annotation changes it.
     */
    @SerializedName("resCategory")
    private String mRequestResCategory;
    @SerializedName("resName")
    private String mRequestResName;
    @SerializedName("terminalInfo")
    private TerminalInfo mTerminalInfo;

    /**
     * Nested object serialized under terminalInfo. The outer body never creates one, so it stays
     * null unless a caller builds it and attaches it with setTerminalInfo.
     */
    public static class TerminalInfo {
        @SerializedName("countryCode")
        private String mCountryCode;

        /**
         * Primitive int, so unlike the String fields it can never be null and reads as 0 until
         * set.
         */
        @SerializedName("deviceType")
        private int mDeviceType;

        @SerializedName("language")
        private String mLanguage;

        @SerializedName("manufacturer")
        private String mManufacturer;

        @SerializedName("phoneType")
        private String mPhoneType;

        @SerializedName("prdVer")
        private String mPrdVer;

        @SerializedName("sysVer")
        private String mSysVer;

        public String getCountryCode() {
            return mCountryCode;
        }

        public int getDeviceType() {
            return mDeviceType;
        }

        public String getLanguage() {
            return mLanguage;
        }

        public String getManufacturer() {
            return mManufacturer;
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

        public void setCountryCode(String countryCode) {
            mCountryCode = countryCode;
        }

        public void setDeviceType(int deviceType) {
            mDeviceType = deviceType;
        }

        public void setLanguage(String language) {
            mLanguage = language;
        }

        public void setManufacturer(String manufacturer) {
            mManufacturer = manufacturer;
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

    public String getResCategory() {
        return mRequestResCategory;
    }

    public String getResName() {
        return mRequestResName;
    }

    public TerminalInfo getTerminalInfo() {
        return mTerminalInfo;
    }

    public void setResCategory(String resCategory) {
        mRequestResCategory = resCategory;
    }

    public void setResName(String resName) {
        mRequestResName = resName;
    }

    public void setTerminalInfo(TerminalInfo terminalInfo) {
        mTerminalInfo = terminalInfo;
    }
}
