/*
 * Mutable holder for one place result: name, detail address, coordinates kept as strings,
 * description, distance and list index. It can be filled field by field through its setters or
 * seeded from a navigation search payload. In the payload case, distance and index are left for a
 * caller to set afterwards.
 */
package com.huawei.hicar.voicemodule.intent.common.payload;

import com.huawei.draleria.base.entity.NavigationFindResultPayload;

public class ProfileAddress {
    private String mDesc;

    private String mDetailAddress;

    private String mDistance;

    private int mIndex;

    private String mLatitude;

    private String mLongitude;

    private String mName;

    public ProfileAddress() {
    }

    /**
     * A null payload leaves every field at its default (null strings, index 0); otherwise only
     * name, detail address and coordinates are copied.
     */
    public ProfileAddress(NavigationFindResultPayload navigationFindResultPayload) {
        if (navigationFindResultPayload != null) {
            this.mName = navigationFindResultPayload.getName();
            this.mDetailAddress = navigationFindResultPayload.getDetailAddress();
            this.mLatitude = navigationFindResultPayload.getLatitude();
            this.mLongitude = navigationFindResultPayload.getLongitude();
            // The description is seeded from the payload's name, so desc and name start out equal
            // until setDesc is called.
            this.mDesc = navigationFindResultPayload.getName();
        }
    }

    public String getDesc() {
        return this.mDesc;
    }

    public String getDetailAddress() {
        return this.mDetailAddress;
    }

    public String getDistance() {
        return this.mDistance;
    }

    public int getIndex() {
        return this.mIndex;
    }

    public String getLatitude() {
        return this.mLatitude;
    }

    public String getLongitude() {
        return this.mLongitude;
    }

    public String getName() {
        return this.mName;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    public void setDetailAddress(String detailAddress) {
        this.mDetailAddress = detailAddress;
    }

    public void setDistance(String distance) {
        this.mDistance = distance;
    }

    public void setIndex(int index) {
        this.mIndex = index;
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
}
