/*
 * A Gson-mapped navigation request. It names the app and the traffic type, and describes a route
 * made of a departure, a destination and midway points, each held as a
 * NavigationFindResultPayload. Here isHome and isCompany are booleans, while the fields with the
 * same keys inside each place are strings.
 */
package com.huawei.deviceai.message.navigate;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

import java.util.List;

public class NavigationToPayload extends Payload {
    @SerializedName("appName")
    private String mAppName;

    @SerializedName("isCompany")
    private boolean mIsCompany;

    /**
     * Null when the JSON has no depLocation key. Callers decide what a missing departure means.
     */
    @SerializedName("depLocation")
    private NavigationFindResultPayload mDepLocation;

    @SerializedName("destination")
    private NavigationFindResultPayload mDestination;

    @SerializedName("isHome")
    private boolean mIsHome;

    /**
     * Keeps the order of the JSON array. It is null, not empty, when the key is absent.
     */
    @SerializedName("midway")
    private List<NavigationFindResultPayload> mMidway;

    @SerializedName("packageName")
    private String mPackageName;

    @SerializedName("trafficType")
    private String mTrafficType;

    public String getAppName() {
        return mAppName;
    }

    public NavigationFindResultPayload getDepLocation() {
        return mDepLocation;
    }

    public NavigationFindResultPayload getDestination() {
        return mDestination;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this payload.
     */
    public List<NavigationFindResultPayload> getMidway() {
        return mMidway;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getTrafficType() {
        return mTrafficType;
    }

    public boolean isCompany() {
        return mIsCompany;
    }

    public boolean isHome() {
        return mIsHome;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    /**
     * The setters for the boolean flags drop the Is prefix and are named setCompany and setHome.
     */
    public void setCompany(boolean company) {
        this.mIsCompany = company;
    }

    public void setDepLocation(NavigationFindResultPayload depLocation) {
        this.mDepLocation = depLocation;
    }

    public void setDestination(NavigationFindResultPayload destination) {
        this.mDestination = destination;
    }

    public void setHome(boolean isHome) {
        this.mIsHome = isHome;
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
