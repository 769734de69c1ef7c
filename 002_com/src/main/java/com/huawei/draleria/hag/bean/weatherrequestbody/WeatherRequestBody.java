/*
 * Adds the string fields "countryCode" and "roamingCountryCode" to BaseRequestBody. Each is stored
 * separately and exposed only through plain accessors.
 */
package com.huawei.draleria.hag.bean.weatherrequestbody;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.hag.bean.base.BaseRequestBody;

/**
 * This file provides the java config bean of WeatherRequestBody.
 *
 */
public class WeatherRequestBody extends BaseRequestBody {
    @SerializedName("countryCode")
    private String mCountryCode;

    /**
     * This value is stored independently of mCountryCode, and nothing here derives one from the
     * other.
     */
    @SerializedName("roamingCountryCode")
    private String mRoamingCountryCode;

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getRoamingCountryCode() {
        return mRoamingCountryCode;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setRoamingCountryCode(String roamingCountryCode) {
        mRoamingCountryCode = roamingCountryCode;
    }
}
