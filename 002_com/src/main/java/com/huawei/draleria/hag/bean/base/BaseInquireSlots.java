/*
 * Holds the named query parameters of one intent ability, each as an InquireSlotsItem that pairs a
 * slot name with a list of values. The shared name-plus-values shape lets every parameter,
 * whatever its meaning, be sent the same way. The hotel builder creates one item per parameter,
 * each with exactly one value, and sets it here.
 */
package com.huawei.draleria.hag.bean.base;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 槽位容器
 *
 */
public class BaseInquireSlots {
    @SerializedName("distance")
    private InquireSlotsItem mDistance;

    @SerializedName("latitude")
    private InquireSlotsItem mLatitude;

    @SerializedName("locationSystem")
    private InquireSlotsItem mLocationSystem;

    @SerializedName("longitude")
    private InquireSlotsItem mLongitude;

    @SerializedName("pagination")
    private InquireSlotsItem mPagination;

    @SerializedName("serviceTypes")
    private InquireSlotsItem mServiceTypes;

    public InquireSlotsItem getDistance() {
        return mDistance;
    }

    public InquireSlotsItem getLatitude() {
        return mLatitude;
    }

    public InquireSlotsItem getLocationSystem() {
        return mLocationSystem;
    }

    public InquireSlotsItem getLongitude() {
        return mLongitude;
    }

    public InquireSlotsItem getPagination() {
        return mPagination;
    }

    public InquireSlotsItem getServiceTypes() {
        return mServiceTypes;
    }

    public void setDistance(InquireSlotsItem distance) {
        mDistance = distance;
    }

    public void setLatitude(InquireSlotsItem latitude) {
        mLatitude = latitude;
    }

    public void setLocationSystem(InquireSlotsItem locationSystem) {
        mLocationSystem = locationSystem;
    }

    public void setLongitude(InquireSlotsItem longitude) {
        mLongitude = longitude;
    }

    public void setPagination(InquireSlotsItem pagination) {
        mPagination = pagination;
    }

    public void setServiceTypes(InquireSlotsItem serviceTypes) {
        mServiceTypes = serviceTypes;
    }

    /**
     * The name field repeats the slot's role inside the item, separately from the JSON key of the
     * enclosing field. The hotel builder sets both to the same text, such as distance for the
     * distance slot.
     */
    public static class InquireSlotsItem {
        @SerializedName("name")
        private String mName;

        @SerializedName("values")
        private List<ValuesItem> mValues;

        public String getName() {
            return mName;
        }

        public List<ValuesItem> getValues() {
            return mValues;
        }

        public void setName(String name) {
            mName = name;
        }

        public void setValues(List<ValuesItem> values) {
            mValues = values;
        }

        /**
         * Each value is carried as a String under real, so coordinates or distances travel as
         * text. For example, a distance of "3000" becomes {"real":"3000"}.
         */
        public static class ValuesItem {
            @SerializedName("real")
            private String mReal;

            public String getReal() {
                return mReal;
            }

            public void setReal(String real) {
                mReal = real;
            }
        }
    }
}
