/*
 * Holds air quality data parsed by Gson: an overall index value with a description and a text
 * form, plus one reading per pollutant. Each field binds to the JSON key in its @SerializedName.
 * Missing keys leave numbers at 0 and strings null, so a reading of 0 cannot be told apart from an
 * absent one.
 */
package com.huawei.draleria.externalapps.weather.bean.detailbeans;

import com.google.gson.annotations.SerializedName;

/**
 * 空气污染指数
 *
 */
public class AqiBean {
    @SerializedName("aqidesc")
    private String mAqidesc;

    /**
     * The accessors are spelled getAqiValue and setAqiValue while the key stays "aqivalue". Gson
     * uses the field and its key, not these method names.
     */
    @SerializedName("aqivalue")
    private int mAqivalue;

    @SerializedName("aqivaluetext")
    private String mAqivaluetext;

    /**
     * The only fractional reading: co is a double, so a value like 0.8 parses. The int pollutant
     * fields below make the parse fail on such a value.
     */
    @SerializedName("co")
    private double mCo;

    @SerializedName("no2")
    private int mNo2;

    @SerializedName("o3")
    private int mO3;

    @SerializedName("pm10")
    private int mPm10;

    @SerializedName("pm25")
    private int mPm25;

    @SerializedName("so2")
    private int mSo2;

    public String getAqiDesc() {
        return mAqidesc;
    }

    public int getAqiValue() {
        return mAqivalue;
    }

    public String getAqiValueText() {
        return mAqivaluetext;
    }

    public double getCo() {
        return mCo;
    }

    public int getNo2() {
        return mNo2;
    }

    public int getO3() {
        return mO3;
    }

    public int getPm10() {
        return mPm10;
    }

    public int getPm25() {
        return mPm25;
    }

    public int getSo2() {
        return mSo2;
    }

    public void setAqiDesc(String aqidesc) {
        this.mAqidesc = aqidesc;
    }

    public void setAqiValue(int aqivalue) {
        this.mAqivalue = aqivalue;
    }

    public void setAqiValueText(String aqivaluetext) {
        this.mAqivaluetext = aqivaluetext;
    }

    public void setCo(double co) {
        this.mCo = co;
    }

    public void setNo2(int no2) {
        this.mNo2 = no2;
    }

    public void setO3(int o3) {
        this.mO3 = o3;
    }

    public void setPm10(int pm10) {
        this.mPm10 = pm10;
    }

    public void setPm25(int pm25) {
        this.mPm25 = pm25;
    }

    public void setSo2(int so2) {
        this.mSo2 = so2;
    }
}
