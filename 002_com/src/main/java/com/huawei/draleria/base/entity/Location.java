/*
 * A location kept as strings: latitude, longitude and coordinate system. Gson maps the fields to
 * the keys latitude, longitude and locationSystem. The fields are protected, so subclasses can
 * reach them directly.
 */
package com.huawei.draleria.base.entity;

import com.google.gson.annotations.SerializedName;

/**
 * locationInfo模型，包含纬度，经度和坐标系相关信息
 *
 */
public class Location {
    @SerializedName("latitude")
    protected String mLatitude;
    @SerializedName("locationSystem")
    protected String mLocationSystem;
    @SerializedName("longitude")
    protected String mLongitude;

    public Location() {
    }

    /**
     * Leaves the coordinate system null; set it separately when the caller knows it.
     */
    public Location(String latitude, String longitude) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLocationSystem() {
        return mLocationSystem;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLatitude(String latitude) {
        this.mLatitude = latitude;
    }

    public void setLocationSystem(String locationSystem) {
        this.mLocationSystem = locationSystem;
    }

    public void setLongitude(String longitude) {
        this.mLongitude = longitude;
    }
}
