/*
 * Holds one address for display: name, description, detail address, coordinates, distance and an
 * index. Each field is either set one by one or copied from a NavigationFindResultPayload.
 */
package com.huawei.draleria.base.entity;

public class ProfileAddress {
    private String mDistance;
    private String mDetailAddress;
    private String mDesc;
    private String mName;
    private String mLatitude;
    private String mLongitude;
    /**
     * Defaults to 0 and changes only through setIndex; the payload constructor leaves both this
     * field and mDistance untouched.
     */
    private int mIndex;

    public ProfileAddress() {}

    /**
     * A null payload leaves every field at its default, meaning null strings and index 0.
     * Otherwise the name is copied into both name and description, and the payload's distance, id
     * and home or company markers are not taken over.
     */
    public ProfileAddress(NavigationFindResultPayload payload) {
        if (payload != null) {
            this.mName = payload.getName();
            this.mDetailAddress = payload.getDetailAddress();
            this.mLatitude = payload.getLatitude();
            this.mLongitude = payload.getLongitude();
            // The description starts equal to the name, and setDesc can replace it later.
            this.mDesc = payload.getName();
        }
    }

    public String getDesc() {
        return mDesc;
    }

    public String getDetailAddress() {
        return mDetailAddress;
    }

    public String getDistance() {
        return mDistance;
    }

    public int getIndex() {
        return mIndex;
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

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public void setDetailAddress(String detailAddress) {
        mDetailAddress = detailAddress;
    }

    public void setDistance(String distance) {
        mDistance = distance;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public void setName(String name) {
        mName = name;
    }
}
