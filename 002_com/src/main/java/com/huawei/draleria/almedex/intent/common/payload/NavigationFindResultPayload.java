/*
 * Gson-bound description of one place found for navigation: name, address, id, coordinates,
 * distance, display text and home or company markers. NavigationToPayload reuses this type for
 * both the destination and each midway stop.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * navigation find result payload
 *
 *
 */
public class NavigationFindResultPayload extends Payload {
    /**
     * isHome and isCompany are Strings here, while isSetHome and isSetCompany below are booleans,
     * so these two getters return text and null when the key is absent.
     */
    @SerializedName("isHome")
    private String mIsHome;

    @SerializedName("isCompany")
    private String mIsCompany;

    @SerializedName("name")
    private String mName;

    @SerializedName("detailAddress")
    private String mDetailAddress;

    @SerializedName("id")
    private String mId;

    /**
     * Latitude, longitude and distance stay as strings, and no numeric parsing happens here.
     */
    @SerializedName("latitude")
    private String mLatitude;

    @SerializedName("longitude")
    private String mLongitude;

    @SerializedName("distance")
    private String mDistance;

    /**
     * A separate display value; it is not built from name or detailAddress in this class.
     */
    @SerializedName("showPlace")
    private String mShowPlace;

    /**
     * Both isSet flags default to false when their keys are missing.
     */
    @SerializedName("isSetHome")
    private boolean mIsSetHome;

    @SerializedName("isSetCompany")
    private boolean mIsSetCompany;

    public String getDetailAddress() {
        return mDetailAddress;
    }

    public String getDistance() {
        return mDistance;
    }

    public String getId() {
        return mId;
    }

    /**
     * Returns the raw String for isCompany, not a boolean.
     */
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

    public void setDetailAddress(String detailAddress) {
        this.mDetailAddress = detailAddress;
    }

    public void setDistance(String distance) {
        this.mDistance = distance;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setIsCompany(String isCompany) {
        this.mIsCompany = isCompany;
    }

    public void setIsHome(String isHome) {
        this.mIsHome = isHome;
    }

    public void setIsSetCompany(boolean isSetCompany) {
        this.mIsSetCompany = isSetCompany;
    }

    public void setIsSetHome(boolean isSetHome) {
        this.mIsSetHome = isSetHome;
    }

    public void setLatitude(String latitude) {
        this.mLatitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.mLongitude = longitude;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setShowPlace(String showPlace) {
        this.mShowPlace = showPlace;
    }
}
