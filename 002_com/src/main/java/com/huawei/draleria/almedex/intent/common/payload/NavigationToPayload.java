/*
 * Gson-bound route request: target app package, one destination, an optional list of midway stops,
 * a traffic type and home or company flags. Destination and stops use NavigationFindResultPayload.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

import java.util.List;

/**
 * navigation to payload
 *
 *
 */
public class NavigationToPayload extends Payload {
    @SerializedName("packageName")
    private String mPackageName;

    @SerializedName("destination")
    private NavigationFindResultPayload mDestination;

    /**
     * Null, not empty, when the midway key is missing; order follows the JSON array.
     */
    @SerializedName("midway")
    private List<NavigationFindResultPayload> mMidway;

    @SerializedName("trafficType")
    private String mTrafficType;

    /**
     * These flags are booleans here, unlike the String isHome and isCompany inside
     * NavigationFindResultPayload, so the two levels are read differently.
     */
    @SerializedName("isHome")
    private boolean mIsHome;

    @SerializedName("isCompany")
    private boolean mIsCompany;

    public NavigationFindResultPayload getDestination() {
        return mDestination;
    }

    public List<NavigationFindResultPayload> getMidway() {
        return mMidway;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getTrafficType() {
        return mTrafficType;
    }

    /**
     * The getters drop the Is prefix from the field names; the JSON keys stay isHome and
     * isCompany.
     */
    public boolean isCompany() {
        return mIsCompany;
    }

    public boolean isHome() {
        return mIsHome;
    }

    public void setCompany(boolean company) {
        this.mIsCompany = company;
    }

    public void setDestination(NavigationFindResultPayload destination) {
        this.mDestination = destination;
    }

    public void setHome(boolean home) {
        this.mIsHome = home;
    }

    public void setMidway(List<NavigationFindResultPayload> midway) {
        this.mMidway = midway;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setTrafficType(String trafficType) {
        this.mTrafficType = trafficType;
    }
}
