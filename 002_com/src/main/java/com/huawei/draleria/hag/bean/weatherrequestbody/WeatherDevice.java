/*
 * Describes the device for weather requests by extending BaseEndpointDevice with OS version,
 * brand, time zone and a Location. Gson serializes each of these under the key named in its
 * annotation.
 */
package com.huawei.draleria.hag.bean.weatherrequestbody;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.base.entity.Location;
import com.huawei.draleria.hag.bean.base.BaseEndpointDevice;

/**
 * This file provides the java config bean of Device.
 *
 */
public class WeatherDevice extends BaseEndpointDevice {
    @SerializedName("osVer")
    private String mOsVer;

    @SerializedName("brand")
    private String mBrand;

    /**
     * This field is serialized under the lowercase key "timezone", even though the accessors spell
     * it TimeZone.
     */
    @SerializedName("timezone")
    private String mTimeZone;

    /**
     * Holds the shared Location entity as a nested JSON object.
     */
    @SerializedName("location")
    private Location mLocation;

    public String getBrand() {
        return mBrand;
    }

    public Location getLocation() {
        return mLocation;
    }

    public String getOsVer() {
        return mOsVer;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setBrand(String brand) {
        mBrand = brand;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public void setOsVer(String osVer) {
        mOsVer = osVer;
    }

    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }
}
