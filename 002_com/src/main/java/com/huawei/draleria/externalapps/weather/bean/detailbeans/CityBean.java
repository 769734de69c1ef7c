/*
 * Names a city by a code, a local name and an English name, which Gson binds from the keys
 * "citycode", "name" and "englishCityName". An absent key leaves the matching field null.
 */
package com.huawei.draleria.externalapps.weather.bean.detailbeans;

import com.google.gson.annotations.SerializedName;

/**
 * 城市
 *
 */
public class CityBean {
    /**
     * Held as a String, so leading zeros in a quoted code are kept.
     */
    @SerializedName("citycode")
    private String mCityCode;

    @SerializedName("englishCityName")
    private String mEnglishCityName;

    @SerializedName("name")
    private String mName;

    public String getCityCode() {
        return mCityCode;
    }

    public String getEnglishCityName() {
        return mEnglishCityName;
    }

    public String getName() {
        return mName;
    }

    public void setCityCode(String citycode) {
        this.mCityCode = citycode;
    }

    public void setEnglishCityName(String englishCityName) {
        this.mEnglishCityName = englishCityName;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
