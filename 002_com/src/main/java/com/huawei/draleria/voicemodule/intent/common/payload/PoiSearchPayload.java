/*
 * Gson-mapped point-of-interest search request holding a place name and type, a nearby-search
 * string, a POI count condition and two flags, lastSelectShortCut and naviMidwaySearch. Nothing is
 * validated or derived; each accessor reads or writes one field.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

public class PoiSearchPayload extends Payload {
    /**
     * The explicit false initializers equal Java's default, so a missing key and an explicit false
     * read the same.
     */
    @SerializedName("lastSelectShortCut")
    private boolean mIsLastSelectShortCut = false;

    /**
     * Gson matches keys case-sensitively, so this field is filled only from the upper-case
     * POICountCondition key; a camel-case key would leave it at 0.
     */
    @SerializedName("POICountCondition")
    private int mPoiCountCondition;

    @SerializedName("naviMidwaySearch")
    private boolean mNaviMidwaySearch = false;

    @SerializedName("nearbySearch")
    private String mNearbySearch;

    @SerializedName("placeName")
    private String mPlaceName;

    @SerializedName("placeType")
    private String mPlaceType;

    public String getNearbySearch() {
        return mNearbySearch;
    }

    public String getPlaceName() {
        return mPlaceName;
    }

    public String getPlaceType() {
        return mPlaceType;
    }

    public int getPoiCountCondition() {
        return mPoiCountCondition;
    }

    public boolean isLastSelectShortCut() {
        return mIsLastSelectShortCut;
    }

    public boolean isNaviMidwaySearch() {
        return mNaviMidwaySearch;
    }

    /**
     * The parameter has the same name as the field, so the this. prefix is required for the
     * assignment to reach the field.
     */
    public void setIsLastSelectShortCut(boolean mIsLastSelectShortCut) {
        this.mIsLastSelectShortCut = mIsLastSelectShortCut;
    }

    public void setNaviMidwaySearch(boolean isNaviMidwaySearch) {
        this.mNaviMidwaySearch = isNaviMidwaySearch;
    }

    public void setNearbySearch(String mNearbySearch) {
        this.mNearbySearch = mNearbySearch;
    }

    public void setPlaceName(String mPlaceName) {
        this.mPlaceName = mPlaceName;
    }

    public void setPlaceType(String placeType) {
        this.mPlaceType = placeType;
    }

    public void setPoiCountCondition(int mPoiCountCondition) {
        this.mPoiCountCondition = mPoiCountCondition;
    }
}
