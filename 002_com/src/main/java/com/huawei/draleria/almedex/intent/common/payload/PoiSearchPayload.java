/*
 * Holds the parameters of a point-of-interest search decoded by Gson: a nearby-search value, a
 * place name, a place type and an integer count condition. The three text fields stay null and the
 * count stays 0 when their keys are missing.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * POI point search payload
 *
 */
public class PoiSearchPayload extends Payload {
    @SerializedName("nearbySearch")
    private String mNearbySearch;

    @SerializedName("placeName")
    private String mPlaceName;

    @SerializedName("placeType")
    private String mPlaceType;

    /**
     * The JSON key is the upper-case "POICountCondition". Gson matches keys by exact case, so a
     * key spelled with other casing leaves this field at 0.
     */
    @SerializedName("POICountCondition")
    private int mPoiCountCondition;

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

    public void setNearbySearch(String nearbySearch) {
        mNearbySearch = nearbySearch;
    }

    public void setPlaceName(String placeName) {
        mPlaceName = placeName;
    }

    public void setPlaceType(String placeType) {
        mPlaceType = placeType;
    }

    public void setPoiCountCondition(int poiCountCondition) {
        mPoiCountCondition = poiCountCondition;
    }

}
