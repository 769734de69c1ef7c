/*
 * Gson-mapped route request for navigation: a departure point, a destination and a list of midway
 * stops, each a NavigationFindResultPayload, plus the target app's name and package, a traffic
 * type string and home and company flags. The class only stores what it is given, and its getters
 * return the stored references. A caller that changes the midway list or a location object it got
 * from here therefore changes this payload too.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;

import java.util.List;

public class NavigationToPayload extends Payload {
    @SerializedName("appName")
    private String mAppName;

    @SerializedName("depLocation")
    private NavigationFindResultPayload mDepLocation;

    @SerializedName("destination")
    private NavigationFindResultPayload mDestination;

    /**
     * Midway stops are null, not an empty list, when the JSON has no midway key, so callers that
     * iterate over them need a null check.
     */
    @SerializedName("midway")
    private List<NavigationFindResultPayload> mMidway;

    @SerializedName("packageName")
    private String mPackageName;

    @SerializedName("trafficType")
    private String mTrafficType;

    /**
     * isHome and isCompany both read false when absent, and nothing here stops them from both
     * being true.
     */
    @SerializedName("isHome")
    private boolean mIsHome;

    @SerializedName("isCompany")
    private boolean mIsCompany;

    public String getAppName() {
        return mAppName;
    }

    public NavigationFindResultPayload getDepLocation() {
        return mDepLocation;
    }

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

    public boolean isCompany() {
        return mIsCompany;
    }

    public boolean isHome() {
        return mIsHome;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setCompany(boolean isCompany) {
        this.mIsCompany = isCompany;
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
