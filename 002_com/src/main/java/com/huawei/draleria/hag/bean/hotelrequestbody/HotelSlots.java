/*
 * Holds hotel-query slot values that Gson maps to and from JSON. It adds four slots (star rating,
 * price, check-in time and check-out time) to the slots inherited from BaseInquireSlots. Each slot
 * is a HotelSlotsItem that pairs a name with a list of values, read and written only through plain
 * getters and setters.
 */
package com.huawei.draleria.hag.bean.hotelrequestbody;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.hag.bean.base.BaseInquireSlots;

import java.util.List;

/**
 * The class has no access modifier, so only code in this package can create or read it directly.
 */
class HotelSlots extends BaseInquireSlots {
    @SerializedName("starRated")
    private HotelSlotsItem mStarRated;

    @SerializedName("price")
    private HotelSlotsItem mPrice;

    @SerializedName("checkInTime")
    private HotelSlotsItem mCheckInTime;

    @SerializedName("checkOutTime")
    private HotelSlotsItem mCheckOutTime;

    /**
     * One slot holds its JSON "name" and a "values" list whose elements reuse the ValuesItem type
     * nested in the inherited InquireSlotsItem.
     */
    public static class HotelSlotsItem {
        @SerializedName("values")
        private List<InquireSlotsItem.ValuesItem> mValues;

        @SerializedName("name")
        private String mName;

        public String getName() {
            return mName;
        }

        public List<InquireSlotsItem.ValuesItem> getValues() {
            return mValues;
        }

        public void setName(String name) {
            mName = name;
        }

        public void setValues(List<InquireSlotsItem.ValuesItem> values) {
            mValues = values;
        }
    }

    public HotelSlotsItem getCheckInTime() {
        return mCheckInTime;
    }

    public HotelSlotsItem getCheckOutTime() {
        return mCheckOutTime;
    }

    public HotelSlotsItem getPrice() {
        return mPrice;
    }

    public HotelSlotsItem getStarRated() {
        return mStarRated;
    }

    public void setCheckInTime(HotelSlotsItem checkInTime) {
        mCheckInTime = checkInTime;
    }

    public void setCheckOutTime(HotelSlotsItem checkOutTime) {
        mCheckOutTime = checkOutTime;
    }

    public void setPrice(HotelSlotsItem price) {
        mPrice = price;
    }

    public void setStarRated(HotelSlotsItem starRated) {
        mStarRated = starRated;
    }
}
