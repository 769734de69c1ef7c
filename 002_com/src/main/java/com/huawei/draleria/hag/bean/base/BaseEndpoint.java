/*
 * Describes the calling endpoint for the endpoint section of BaseRequestBody: a country code, a
 * locale and a nested device record, serialized under the annotated JSON keys. All fields start
 * null until set.
 */
package com.huawei.draleria.hag.bean.base;

import com.google.gson.annotations.SerializedName;

public class BaseEndpoint {
    @SerializedName("countryCode")
    private String mCountryCode;

    @SerializedName("device")
    private BaseEndpointDevice mDevice;

    @SerializedName("locale")
    private String mLocale;

    public String getCountryCode() {
        return mCountryCode;
    }

    public BaseEndpointDevice getDevice() {
        return mDevice;
    }

    public String getLocale() {
        return mLocale;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setDevice(BaseEndpointDevice device) {
        mDevice = device;
    }

    public void setLocale(String locale) {
        mLocale = locale;
    }
}
