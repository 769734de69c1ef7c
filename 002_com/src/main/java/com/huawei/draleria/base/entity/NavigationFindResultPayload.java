/*
 * Holds one place from a navigation search result, filled by Gson from the JSON keys named in the
 * @SerializedName annotations, together with the raw JsonObject inherited from Payload. Distance,
 * coordinates and the home and company markers are kept as strings, so the caller does any numeric
 * or boolean reading of them.
 */
package com.huawei.draleria.base.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson binds each field by its annotated key rather than its field name, so renaming a field keeps
 * the JSON format but changing an annotation changes which key is read and written.
 */
public class NavigationFindResultPayload extends Payload {
    @SerializedName("detailAddress")
    private String mDetailAddress;

    @SerializedName("distance")
    private String mDistance;

    @SerializedName("id")
    private String mId;

    /**
     * Stored as a String, unlike the boolean isSetCompany and isSetHome fields below, so the value
     * is kept as received rather than turned into a flag.
     */
    @SerializedName("isCompany")
    private String mIsCompany;

    @SerializedName("isHome")
    private String mIsHome;

    /**
     * A boolean field stays false when its key is absent from the JSON, while an absent String
     * field stays null.
     */
    @SerializedName("isLastSelect")
    private boolean mIsLastSelect;

    @SerializedName("isSetCompany")
    private boolean mIsSetCompany;

    @SerializedName("isSetHome")
    private boolean mIsSetHome;

    /**
     * Latitude and longitude stay as text; ProfileAddress copies them unchanged.
     */
    @SerializedName("latitude")
    private String mLatitude;

    @SerializedName("longitude")
    private String mLongitude;

    @SerializedName("name")
    private String mName;

    @SerializedName("showPlace")
    private String mShowPlace;

    public String getDetailAddress() {
        return mDetailAddress;
    }

    public String getDistance() {
        return mDistance;
    }

    public String getId() {
        return mId;
    }

    public String getIsCompany() {
        return mIsCompany;
    }

    public String getIsHome() {
        return mIsHome;
    }

    public boolean getIsSetCompany() {
        return mIsSetCompany;
    }

    public boolean getIsSetHome() {
        return mIsSetHome;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public String getName() {
        return mName;
    }

    public String getShowPlace() {
        return mShowPlace;
    }

    /**
     * This getter is named isLastSelect rather than getIsLastSelect, while the setter keeps the
     * setIsLastSelect form.
     */
    public boolean isLastSelect() {
        return mIsLastSelect;
    }

    public void setDetailAddress(String detailAddress) {
        mDetailAddress = detailAddress;
    }

    public void setDistance(String distance) {
        mDistance = distance;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setIsCompany(String isCompany) {
        mIsCompany = isCompany;
    }

    public void setIsHome(String isHome) {
        mIsHome = isHome;
    }

    public void setIsLastSelect(boolean isLastSelect) {
        mIsLastSelect = isLastSelect;
    }

    public void setIsSetCompany(boolean isSetCompany) {
        mIsSetCompany = isSetCompany;
    }

    public void setIsSetHome(boolean isSetHome) {
        mIsSetHome = isSetHome;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setShowPlace(String showPlace) {
        mShowPlace = showPlace;
    }
}
