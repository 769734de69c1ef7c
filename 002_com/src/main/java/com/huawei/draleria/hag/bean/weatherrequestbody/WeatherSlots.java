/*
 * A slot bean for weather inquiries that adds one "cityCode" slot to BaseInquireSlots. The slot is
 * stored as a CityCode object and serialized by Gson under that key.
 */
package com.huawei.draleria.hag.bean.weatherrequestbody;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.hag.bean.base.BaseInquireSlots;

import java.util.List;

/**
 * This file provides the java config bean of slots.
 *
 */
public class WeatherSlots extends BaseInquireSlots {
    @SerializedName("cityCode")
    private CityCode mCityCode;

    /**
     * Unlike a plain name-and-values slot, this entry also carries a "slotType" string. Its values
     * reuse the ValuesItem type nested in the inherited InquireSlotsItem.
     */
    public static class CityCode {
        @SerializedName("name")
        private String mName;

        @SerializedName("slotType")
        private String mSlotType;

        @SerializedName("values")
        private List<InquireSlotsItem.ValuesItem> mValues;

        public String getName() {
            return mName;
        }

        public String getSlotType() {
            return mSlotType;
        }

        public List<InquireSlotsItem.ValuesItem> getValues() {
            return mValues;
        }

        public void setName(String name) {
            mName = name;
        }

        public void setSlotType(String slotType) {
            mSlotType = slotType;
        }

        public void setValues(List<InquireSlotsItem.ValuesItem> values) {
            mValues = values;
        }
    }

    public CityCode getCityCode() {
        return mCityCode;
    }

    /**
     * Replaces the whole slot, so passing null leaves the cityCode slot unset.
     */
    public void setCityCode(CityCode cityCode) {
        mCityCode = cityCode;
    }
}
