/*
 * Gson model for one intermediate stop of a navigation payload, located by an address name, by
 * latitude and longitude, or by all three.
 */
package com.huawei.draleria.fusionvoice.directive.bean;

import com.google.gson.annotations.SerializedName;

/** 导航指令中途点信息 */
public class MidPlaceBean {
    @SerializedName("addressName")
    private String mAddressName;

    @SerializedName("latitude")
    private String mLatitude;

    @SerializedName("longitude")
    private String mLongitude;

    /**
     * Both shorter constructors delegate to the three-argument one, leaving unused fields null;
     * for example, new MidPlaceBean("12.3", "45.6") sets only the coordinates and leaves the
     * address name null.
     */
    public MidPlaceBean(String addressName) {
        this(addressName, null, null);
    }

    public MidPlaceBean(String latitude, String longitude) {
        this(null, latitude, longitude);
    }

    public MidPlaceBean(String addressName, String latitude, String longitude) {
        this.mAddressName = addressName;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    public String getAddressName() {
        return mAddressName;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setAddressName(String addressName) {
        this.mAddressName = addressName;
    }

    public void setLatitude(String latitude) {
        this.mLatitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.mLongitude = longitude;
    }
}
