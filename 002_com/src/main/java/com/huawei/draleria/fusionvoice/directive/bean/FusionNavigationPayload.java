/*
 * Gson model for a navigation directive's payload: a destination given by address name and/or
 * latitude and longitude, an integer type, optional intermediate stops as MidPlaceBean entries,
 * the target app, and home and company flags. Each field maps to the JSON key named in its
 * SerializedName. DirectiveExecutor fills it from the payload JSON object whenever it is the
 * single parameter type of a registered directive method.
 */
package com.huawei.draleria.fusionvoice.directive.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.base.entity.Payload;

import java.util.List;

/** 导航指令JSON格式定义 */
public class FusionNavigationPayload extends Payload {
    @SerializedName("addressName")
    private String mAddressName;

    /**
     * Primitive, so a payload without "type" leaves 0 instead of null.
     */
    @SerializedName("type")
    private int mType;

    /**
     * Coordinates stay strings exactly as sent; nothing here parses them or checks their range.
     */
    @SerializedName("latitude")
    private String mLatitude;

    @SerializedName("longitude")
    private String mLongitude;

    /**
     * Stays null, not an empty list, when the payload has no "midPlace" key.
     */
    @SerializedName("midPlace")
    private List<MidPlaceBean> mMidPlace;

    @SerializedName("packageName")
    private String mPackageName;

    @SerializedName("appName")
    private String mAppName;

    /**
     * Both flags default to false when their keys are absent; the accessors are isHome/isCompany
     * and setHome/setCompany rather than names matching the JSON keys.
     */
    @SerializedName("isHome")
    private boolean mIsHome;

    @SerializedName("isCompany")
    private boolean mIsCompany;

    public String getAddressName() {
        return mAddressName;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public List<MidPlaceBean> getMidPlace() {
        return mMidPlace;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getType() {
        return mType;
    }

    public boolean isCompany() {
        return mIsCompany;
    }

    public boolean isHome() {
        return mIsHome;
    }

    public void setAddressName(String addressName) {
        this.mAddressName = addressName;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setCompany(boolean company) {
        mIsCompany = company;
    }

    public void setHome(boolean home) {
        mIsHome = home;
    }

    public void setLatitude(String latitude) {
        this.mLatitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.mLongitude = longitude;
    }

    public void setMidPlace(List<MidPlaceBean> midPlace) {
        this.mMidPlace = midPlace;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setType(int type) {
        this.mType = type;
    }
}
