/*
 * Models a multi-day forecast from JSON: a publish time and a list of DailyWeathersBean entries.
 * Each entry holds max and min temperature, sunrise and sunset times, and a nested
 * ConditionDayBean and ConditionNightBean for weather id and wind. Gson builds the whole tree in
 * one pass, binding each field by its @SerializedName key. The nested classes are static, so Gson
 * creates them without an outer DailysBean. Callers go from getDailyWeathers to an entry and then
 * to its day or night part, and any of these may be null when its key is missing.
 */
package com.huawei.draleria.externalapps.weather.bean.detailbeans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 未来几天逐日天气预报
 *
 */
public class DailysBean {
    /**
     * Null when "dailyweathers" is absent and empty for an empty array, so check both before
     * reading entries. The getter returns this same list object.
     */
    @SerializedName("dailyweathers")
    private List<DailyWeathersBean> mDailyWeathers;

    @SerializedName("publictime")
    private long mPublicTime;

    public List<DailyWeathersBean> getDailyWeathers() {
        return mDailyWeathers;
    }

    /**
     * The getter and setter are spelled Publictime while the field is mPublicTime. The JSON key is
     * "publictime" either way.
     */
    public long getPublictime() {
        return mPublicTime;
    }

    public void setDailyWeathers(List<DailyWeathersBean> dailyweathers) {
        this.mDailyWeathers = dailyweathers;
    }

    public void setPublictime(long publictime) {
        this.mPublicTime = publictime;
    }

    /**
     * 逐日预报
     *
     */
    public static class DailyWeathersBean {
        @SerializedName("conditionDay")
        private ConditionDayBean mConditionDay;

        @SerializedName("conditionNight")
        private ConditionNightBean mConditionNight;

        /**
         * maxtemp and mintemp come from separate keys, and nothing here checks that the max is not
         * below the min.
         */
        @SerializedName("maxtemp")
        private int mMaxtemp;

        @SerializedName("mintemp")
        private int mMintemp;

        /**
         * Each day entry carries its own publish time, separate from the list-level one in
         * DailysBean. The two are never compared here.
         */
        @SerializedName("publictime")
        private long mPublicTime;

        /**
         * Sunrise and sunset stay as raw longs with no unit or zone conversion. An absent key
         * gives 0.
         */
        @SerializedName("sunRise")
        private long mSunRise;

        @SerializedName("sunSet")
        private long mSunSet;

        public ConditionDayBean getConditionDay() {
            return mConditionDay;
        }

        public ConditionNightBean getConditionNight() {
            return mConditionNight;
        }

        public int getMaxtemp() {
            return mMaxtemp;
        }

        public int getMintemp() {
            return mMintemp;
        }

        public long getPublicTime() {
            return mPublicTime;
        }

        public long getSunRise() {
            return mSunRise;
        }

        public long getSunSet() {
            return mSunSet;
        }

        public void setConditionDay(ConditionDayBean conditionDay) {
            this.mConditionDay = conditionDay;
        }

        public void setConditionNight(ConditionNightBean conditionNight) {
            this.mConditionNight = conditionNight;
        }

        public void setMaxtemp(int maxtemp) {
            this.mMaxtemp = maxtemp;
        }

        public void setMintemp(int mintemp) {
            this.mMintemp = mintemp;
        }

        public void setPublicTime(long publictime) {
            this.mPublicTime = publictime;
        }

        public void setSunRise(long sunRise) {
            this.mSunRise = sunRise;
        }

        public void setSunSet(long sunSet) {
            this.mSunSet = sunSet;
        }
    }

    /**
     * 白天
     *
     */
    public static class ConditionDayBean {
        /**
         * Day and night conditions use two classes with the same four keys. Only the accessor
         * spelling differs, for example getWindDir here and getWinddir in ConditionNightBean.
         */
        @SerializedName("cnweatherid")
        private int mCnWeatherId;

        @SerializedName("winddir")
        private String mWindDir;

        @SerializedName("windlevel")
        private int mWindLevel;

        @SerializedName("windspeed")
        private int mWindSpeed;

        public int getCnWeatherId() {
            return mCnWeatherId;
        }

        public String getWindDir() {
            return mWindDir;
        }

        public int getWindLevel() {
            return mWindLevel;
        }

        public int getWindSpeed() {
            return mWindSpeed;
        }

        public void setCnWeatherId(int cnWeatherId) {
            this.mCnWeatherId = cnWeatherId;
        }

        /**
         * These setters are spelled setWindSpeed, setWinddir and setWindlevel, while the getters
         * are getWindSpeed, getWindDir and getWindLevel. Code that sets a value and reads it back
         * must use each spelling as written.
         */
        public void setWindSpeed(int windspeed) {
            this.mWindSpeed = windspeed;
        }

        public void setWinddir(String winddir) {
            this.mWindDir = winddir;
        }

        public void setWindlevel(int windlevel) {
            this.mWindLevel = windlevel;
        }
    }

    /**
     * 夜晚
     *
     */
    public static class ConditionNightBean {
        /**
         * The same keys as the day part. A missing "conditionNight" object leaves the whole
         * reference null in DailyWeathersBean, not this class with zeroed fields.
         */
        @SerializedName("cnweatherid")
        private int mCnWeatherId;

        @SerializedName("winddir")
        private String mWinddir;

        @SerializedName("windlevel")
        private int mWindlevel;

        @SerializedName("windspeed")
        private int mWindspeed;

        public int getCnWeatherId() {
            return mCnWeatherId;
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
}
