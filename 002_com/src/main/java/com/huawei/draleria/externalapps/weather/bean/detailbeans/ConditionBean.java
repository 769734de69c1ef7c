/*
 * Holds the current conditions Gson reads from JSON: temperature and feels-like value, humidity,
 * pressure, wind direction, level and speed, two weather ids and an update time. Each field binds
 * through its @SerializedName key. Every accessor reads or writes one field, with no checks and no
 * conversion.
 */
package com.huawei.draleria.externalapps.weather.bean.detailbeans;

import com.google.gson.annotations.SerializedName;

/**
 * 即时天况
 *
 */
public class ConditionBean {
    /**
     * Two separate ids are kept, from "cnweatherid" and "weatherid". Nothing here links one to the
     * other, so the caller must pick the one its lookup expects.
     */
    @SerializedName("cnweatherid")
    private int mCnWeatherId;

    /**
     * A String, not a number, so the JSON text is stored as it arrives. Through Gson's string
     * adapter, a JSON number such as 65 becomes "65".
     */
    @SerializedName("humidity")
    private String mHumidity;

    /**
     * The only double here, so a fractional pressure parses. The int fields make the parse fail on
     * a value like 3.5.
     */
    @SerializedName("pressure")
    private double mPressure;

    @SerializedName("realfeel")
    private int mRealfeel;

    @SerializedName("temperature")
    private int mTemperature;

    /**
     * Raw long from JSON with no unit conversion; 0 when the key is absent.
     */
    @SerializedName("updatetime")
    private long mUpdatetime;

    @SerializedName("weatherid")
    private int mWeatherid;

    @SerializedName("winddir")
    private String mWinddir;

    @SerializedName("windlevel")
    private int mWindlevel;

    @SerializedName("windspeed")
    private int mWindspeed;

    public int getCnWeatherId() {
        return mCnWeatherId;
    }

    public String getHumidity() {
        return mHumidity;
    }

    public double getPressure() {
        return mPressure;
    }

    public int getRealfeel() {
        return mRealfeel;
    }

    public int getTemperature() {
        return mTemperature;
    }

    public long getUpdatetime() {
        return mUpdatetime;
    }

    public int getWeatherid() {
        return mWeatherid;
    }

    public String getWinddir() {
        return mWinddir;
    }

    public int getWindlevel() {
        return mWindlevel;
    }

    public int getWindspeed() {
        return mWindspeed;
    }

    public void setCnWeatherId(int cnWeatherId) {
        this.mCnWeatherId = cnWeatherId;
    }

    public void setHumidity(String humidity) {
        this.mHumidity = humidity;
    }

    public void setPressure(double pressure) {
        this.mPressure = pressure;
    }

    public void setRealfeel(int realfeel) {
        this.mRealfeel = realfeel;
    }

    public void setTemperature(int temperature) {
        this.mTemperature = temperature;
    }

    public void setUpdatetime(long updatetime) {
        this.mUpdatetime = updatetime;
    }

    public void setWeatherid(int weatherid) {
        this.mWeatherid = weatherid;
    }

    public void setWinddir(String winddir) {
        this.mWinddir = winddir;
    }

    public void setWindlevel(int windlevel) {
        this.mWindlevel = windlevel;
    }

    public void setWindspeed(int windspeed) {
        this.mWindspeed = windspeed;
    }
}
