/*
 * Holds an hourly forecast from JSON as a list of HourlyWeathersBean entries. Each entry has a
 * time, a temperature, a rain probability, two weather ids and a day/night flag. Gson binds every
 * field by its @SerializedName key. The outer getter returns the stored list, which is null when
 * "hourlyweathers" is absent.
 */
package com.huawei.draleria.externalapps.weather.bean.detailbeans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 未来几小时逐时天气预报
 *
 */
public class HourlysBean {
    @SerializedName("hourlyweathers")
    private List<HourlyWeathersBean> mHourlyweathers;

    public List<HourlyWeathersBean> getHourlyweathers() {
        return mHourlyweathers;
    }

    public void setHourlyweathers(List<HourlyWeathersBean> hourlyweathers) {
        this.mHourlyweathers = hourlyweathers;
    }

    /**
     * 逐时预报
     *
     */
    public static class HourlyWeathersBean {
        @SerializedName("cnweatherid")
        private int mCnWeatherId;

        /**
         * Raw long from JSON. No unit or zone conversion happens here, and an absent key gives 0.
         */
        @SerializedName("date")
        private long mDate;

        /**
         * A missing "isdaynight" key leaves this false, the same as an explicit false, so the flag
         * alone cannot tell absent from false.
         */
        @SerializedName("isdaynight")
        private boolean mIsDayNight;

        /**
         * An int, so a fractional probability makes the parse fail. The setter is spelled
         * setRainprobability and the getter getRainprobAbility; both touch this field.
         */
        @SerializedName("rainprobability")
        private int mRainprobAbility;

        @SerializedName("temp")
        private int mTemp;

        @SerializedName("weatherid")
        private int mWeatherId;

        public int getCnWeatherId() {
            return mCnWeatherId;
        }

        public long getDate() {
            return mDate;
        }

        public int getRainprobAbility() {
            return mRainprobAbility;
        }

        public int getTemp() {
            return mTemp;
        }

        public int getWeatherId() {
            return mWeatherId;
        }

        /**
         * Returns the stored flag unchanged. Callers must use the doubled "Is" exactly as spelled.
         */
        public boolean isIsDayNight() {
            return mIsDayNight;
        }

        public void setCnWeatherId(int cnWeatherId) {
            this.mCnWeatherId = cnWeatherId;
        }

        public void setDate(long date) {
            this.mDate = date;
        }

        public void setIsDayNight(boolean isdaynight) {
            this.mIsDayNight = isdaynight;
        }

        public void setRainprobability(int rainprobability) {
            this.mRainprobAbility = rainprobability;
        }

        public void setTemp(int temp) {
            this.mTemp = temp;
        }

        public void setWeatherId(int weatherId) {
            this.mWeatherId = weatherId;
        }
    }
}
