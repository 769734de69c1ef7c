/*
 * Carries the places found by a point-of-interest search as a directive payload tagged POIInfo in
 * the GeoInformation name space. Gson fills the outer list from the key places and fills each
 * nested Place from its own annotated keys. Place uses the same keys as
 * NavigationFindResultPayload. It is nested inside this directive payload, while that class
 * extends the platform Payload type on its own.
 */
package com.huawei.deviceai.message.navigate;

import com.google.gson.annotations.SerializedName;
import com.huawei.deviceai.message.Payload;
import com.huawei.deviceai.message.annotation.DirectiveInfo;

import java.util.List;

/**
 * Because DirectiveInfo has runtime retention, this name and name-space pair can be read from the
 * class by reflection.
 */
@DirectiveInfo(name = "POIInfo", nameSpace = "GeoInformation")
public class NavigationFindResult extends Payload {
    /**
     * It has no SerializedName, so the JSON key is the field name places. It is null when that key
     * is absent, so check before iterating.
     */
    private List<Place> places;

    public List<Place> getPlaces() {
        return places;
    }

    public void setPlaces(List<Place> places) {
        this.places = places;
    }

    /**
     * One search hit. The class is static so that Gson can build it without an enclosing
     * NavigationFindResult instance.
     */
    public static class Place {
        @SerializedName("detailAddress")
        private String mDetailAddress;

        /**
         * Kept as the raw string received. No unit is attached and nothing here parses it.
         */
        @SerializedName("distance")
        private String mDistance;

        @SerializedName("id")
        private String mId;

        /**
         * isCompany and isHome are strings, while isSetCompany and isSetHome below are booleans,
         * so callers compare text for the first pair and test a flag for the second.
         */
        @SerializedName("isCompany")
        private String mIsCompany;

        @SerializedName("isHome")
        private String mIsHome;

        /**
         * False when the key is missing from the JSON.
         */
        @SerializedName("isSetCompany")
        private boolean mIsSetCompany;

        @SerializedName("isSetHome")
        private boolean mIsSetHome;

        /**
         * Latitude and longitude stay as strings. Any conversion to numbers, or any range check,
         * is left to the caller.
         */
        @SerializedName("latitude")
        private String mLatitude;

        @SerializedName("longitude")
        private String mLongitude;

        @SerializedName("name")
        private String mName;

        @SerializedName("showPlace")
        private String mShowPlace;

        public String getDetailAddress() {
            return mDetailAddress;
        }

        public String getDistance() {
            return mDistance;
        }

        public String getId() {
            return mId;
        }

        public String getIsCompany() {
            return mIsCompany;
        }

        public String getIsHome() {
            return mIsHome;
        }

        public boolean getIsSetCompany() {
            return mIsSetCompany;
        }

        public boolean getIsSetHome() {
            return mIsSetHome;
        }

        public String getLatitude() {
            return mLatitude;
        }

        public String getLongitude() {
            return mLongitude;
        }

        public String getName() {
            return mName;
        }

        public String getShowPlace() {
            return mShowPlace;
        }

        public void setDetailAddress(String detailAddress) {
            this.mDetailAddress = detailAddress;
        }

        public void setDistance(String distance) {
            this.mDistance = distance;
        }

        public void setId(String id) {
            this.mId = id;
        }

        public void setIsCompany(String isCompany) {
            this.mIsCompany = isCompany;
        }

        public void setIsHome(String isHome) {
            this.mIsHome = isHome;
        }

        public void setIsSetCompany(boolean isSetCompany) {
            this.mIsSetCompany = isSetCompany;
        }

        public void setIsSetHome(boolean isSetHome) {
            this.mIsSetHome = isSetHome;
        }

        public void setLatitude(String latitude) {
            this.mLatitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.mLongitude = longitude;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public void setShowPlace(String showPlace) {
            this.mShowPlace = showPlace;
        }
    }
}
