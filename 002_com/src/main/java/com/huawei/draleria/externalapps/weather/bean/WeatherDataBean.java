/*
 * Holds a flat set of weather values that other code fills through setters and reads back through
 * getters. It also stores hourly and daily lists that reuse the element types of HourlysBean and
 * DailysBean. Unset numeric fields start at sentinel values, 999 or -1, instead of 0. The only
 * logic is isHasWarning, which checks the stored warning numbers against the sizes of two
 * ResourceMaps lists.
 */
package com.huawei.draleria.externalapps.weather.bean;

import com.huawei.draleria.externalapps.weather.bean.detailbeans.DailysBean;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.HourlysBean;

import resourcemap.ResourceMaps;

import java.util.List;

public class WeatherDataBean {
    private String mCnCityName;

    private String mEnCityName;

    /**
     * 999 is the starting value for temperature, weather id, min and max. A read before any setter
     * runs returns 999, and a value set to 999 is indistinguishable from an unset one.
     */
    private int mTemperature = 999;

    private int mCnWeatherId = 999;

    /**
     * -1 is the starting value for aqi, wash car level, warning level and type, pm25, ultraviolet
     * level and wind level. isHasWarning depends on -1 failing its greater-than-zero tests.
     */
    private int mAqiValue = -1;

    private String mHumidity;

    private String mCityCode;

    private String mWindDir;

    private int mWashCarLevel = -1;

    private int mWarningLevel = -1;

    private int mWarningType = -1;

    /**
     * Both lists are null until set. They are stored and returned as the same references, so
     * callers share them with this bean.
     */
    private List<HourlysBean.HourlyWeathersBean> mHourlyWeathers;

    private List<DailysBean.DailyWeathersBean> mDailyWeathers;

    private int mMinTem = 999;

    private int mMaxTem = 999;

    private int mPm25 = -1;

    /**
     * The three long fields have no sentinel and stay 0 until set.
     */
    private long mSunRise;

    private long mSunSet;

    private int mUltravioletLevel = -1;

    private int mWindLevel = -1;

    private long mRefreshTime;

    private String mDataResourceName;

    /**
     * Leaves every field at its declared default: sentinels for the ints, 0 for the longs, and
     * null for strings and lists.
     */
    public WeatherDataBean() {}

    /**
     * Both numbers must fall between 1 and the size of their own list, inclusive. With warning
     * level 2, four large texts, warning type 3 and five main texts, the result is true. A level
     * of 0, a level of 5 against four large texts, or the default -1 all give false.
     */
    public boolean isHasWarning() {
        return mWarningLevel > 0
                && mWarningLevel <= ResourceMaps.getLargeTexts().size()
                && mWarningType > 0
                && mWarningType <= ResourceMaps.getMainTexts().size();
    }

    public String getCnCityName() {
        return mCnCityName;
    }

    public void setCnCityName(String cnCityName) {
        mCnCityName = cnCityName;
    }

    public String getEnCityName() {
        return mEnCityName;
    }

    public void setEnCityName(String enCityName) {
        mEnCityName = enCityName;
    }

    public int getTemperature() {
        return mTemperature;
    }

    public void setTemperature(int temperature) {
        mTemperature = temperature;
    }

    public int getCnWeatherId() {
        return mCnWeatherId;
    }

    public void setCnWeatherId(int cnWeatherId) {
        mCnWeatherId = cnWeatherId;
    }

    public int getAqiValue() {
        return mAqiValue;
    }

    public void setAqiValue(int aqiValue) {
        mAqiValue = aqiValue;
    }

    public String getHumidity() {
        return mHumidity;
    }

    public void setHumidity(String humidity) {
        mHumidity = humidity;
    }

    public String getCityCode() {
        return mCityCode;
    }

    public void setCityCode(String cityCode) {
        mCityCode = cityCode;
    }

    public String getWindDir() {
        return mWindDir;
    }

    public void setWindDir(String windDir) {
        mWindDir = windDir;
    }

    public int getWashCarLevel() {
        return mWashCarLevel;
    }

    public void setWashCarLevel(int washCarLevel) {
        mWashCarLevel = washCarLevel;
    }

    public int getWarningLevel() {
        return mWarningLevel;
    }

    public void setWarningLevel(int warningLevel) {
        mWarningLevel = warningLevel;
    }

    public int getWarningType() {
        return mWarningType;
    }

    public void setWarningType(int warningType) {
        mWarningType = warningType;
    }

    public List<HourlysBean.HourlyWeathersBean> getHourlyWeathers() {
        return mHourlyWeathers;
    }

    public void setHourlyWeathers(List<HourlysBean.HourlyWeathersBean> hourlyWeathers) {
        mHourlyWeathers = hourlyWeathers;
    }

    public List<DailysBean.DailyWeathersBean> getDailyWeathers() {
        return mDailyWeathers;
    }

    public void setDailyWeathers(List<DailysBean.DailyWeathersBean> dailyWeathers) {
        mDailyWeathers = dailyWeathers;
    }

    public int getMinTem() {
        return mMinTem;
    }

    public void setMinTem(int minTem) {
        mMinTem = minTem;
    }

    public int getMaxTem() {
        return mMaxTem;
    }

    public void setMaxTem(int maxTem) {
        mMaxTem = maxTem;
    }

    public int getPm25() {
        return mPm25;
    }

    public void setPm25(int pm25) {
        mPm25 = pm25;
    }

    public long getSunRise() {
        return mSunRise;
    }

    public void setSunRise(long sunRise) {
        mSunRise = sunRise;
    }

    public long getSunSet() {
        return mSunSet;
    }

    public void setSunSet(long sunSet) {
        mSunSet = sunSet;
    }

    public int getUltravioletLevel() {
        return mUltravioletLevel;
    }

    public void setUltravioletLevel(int ultravioletLevel) {
        mUltravioletLevel = ultravioletLevel;
    }

    public int getWindLevel() {
        return mWindLevel;
    }

    public void setWindLevel(int windLevel) {
        mWindLevel = windLevel;
    }

    public long getRefreshTime() {
        return mRefreshTime;
    }

    public void setRefreshTime(long refreshTime) {
        mRefreshTime = refreshTime;
    }

    public String getDataResourceName() {
        return mDataResourceName;
    }

    public void setDataResource(String dataResourceName) {
        this.mDataResourceName = dataResourceName;
    }
}
