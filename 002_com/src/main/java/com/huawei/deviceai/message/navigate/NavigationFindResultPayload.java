/*
 * A single place record mapped by Gson from flat JSON keys. NavigationToPayload uses it for the
 * departure, the destination and each midway point. Its keys match those of
 * NavigationFindResult.Place, but it extends the platform Payload type. It only stores values and
 * does not validate them.
 */
package com.huawei.deviceai.message.navigate;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

public class NavigationFindResultPayload extends Payload {
    /**
     * Each SerializedName string is the JSON key. Field names can change without effect, but
     * changing a key string breaks parsing of existing messages.
     */
    @SerializedName("detailAddress")
    private String mDetailAddress;

    @SerializedName("distance")
    private String mDistance;

    @SerializedName("id")
    private String mId;

    /**
     * String-valued, whereas the isSet flags below are booleans that default to false when their
     * key is missing.
     */
    @SerializedName("isCompany")
    private String mIsCompany;

    @SerializedName("isHome")
    private String mIsHome;

    @SerializedName("isSetCompany")
    private boolean mIsSetCompany;

    @SerializedName("isSetHome")
    private boolean mIsSetHome;

    /**
     * Latitude and longitude are kept as text exactly as received. Nothing here checks their
     * format or range.
     */
    @SerializedName("latitude")
    private String mLatitude;

    @SerializedName("longitude")
    private String mLongitude;

    @SerializedName("name")
    private String mName;

    /**
     * showPlace is read from its own key. This class does not derive it from name or
     * detailAddress.
     */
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
