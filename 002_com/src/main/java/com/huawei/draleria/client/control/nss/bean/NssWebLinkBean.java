/*
 * Request body for fetching a survey web link: twelve string keys such as siteCode, sn, language
 * and npsId, turned into JSON text by toJson. Every field starts null and is filled one by one
 * through its setter before toJson is called. None of them is validated or defaulted here.
 */
package com.huawei.draleria.client.control.nss.bean;

import com.google.gson.annotations.SerializedName;

import app.util3.GsonWrapperUtils;

import java.util.Optional;

public class NssWebLinkBean {
    @SerializedName("siteCode")
    private String mSiteCode;
    @SerializedName("brand")
    private String mBrand;
    /**
     * This "sn" key matches the one used by NssIntervalsTimeBean and NssWebLinkStatusBean.
     */
    @SerializedName("sn")
    private String mSn;
    @SerializedName("model")
    private String mModel;
    @SerializedName("language")
    private String mLanguage;
    @SerializedName("channel")
    private String mChannel;
    @SerializedName("countryCode")
    private String mCountryCode;
    @SerializedName("clientVersion")
    private String mClientVersion;
    @SerializedName("extended1")
    private String mExtended1;
    @SerializedName("spuName")
    private String mSpuName;
    /**
     * npsId and npsBatch tie the link to a survey. NssWebLinkStatusBean carries the same two keys
     * with sn, so the same values can be reused for the status request.
     */
    @SerializedName("npsId")
    private String mNpsId;
    @SerializedName("npsBatch")
    private String mNpsBatch;

    /**
     * Returns "" rather than null when the wrapper yields an empty Optional, so a caller sending
     * this as a request body should check for the empty string.
     */
    public String toJson() {
        Optional<String> optional = GsonWrapperUtils.toJsonString(this);
        if (!optional.isPresent()) {
            return "";
        }
        return optional.get();
    }

    public String getBrand() {
        return mBrand;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getClientVersion() {
        return mClientVersion;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getExtended1() {
        return mExtended1;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getModel() {
        return mModel;
    }

    public String getNpsBatch() {
        return mNpsBatch;
    }

    public String getNpsId() {
        return mNpsId;
    }

    public String getSiteCode() {
        return mSiteCode;
    }

    public String getSn() {
        return mSn;
    }

    public String getSpuName() {
        return mSpuName;
    }

    public void setBrand(String brand) {
        this.mBrand = brand;
    }

    public void setChannel(String channel) {
        this.mChannel = channel;
    }

    public void setClientVersion(String clientVersion) {
        this.mClientVersion = clientVersion;
    }

    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }

    public void setExtended1(String extended1) {
        this.mExtended1 = extended1;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    public void setNpsBatch(String npsBatch) {
        this.mNpsBatch = npsBatch;
    }

    public void setNpsId(String npsId) {
        this.mNpsId = npsId;
    }

    public void setSiteCode(String siteCode) {
        this.mSiteCode = siteCode;
    }

    public void setSn(String sn) {
        this.mSn = sn;
    }

    public void setSpuName(String spuName) {
        this.mSpuName = spuName;
    }
}
