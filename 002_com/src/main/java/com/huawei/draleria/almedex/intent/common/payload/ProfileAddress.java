/*
 * Describes one profile address. It is either built empty and filled through the setters, or
 * copied from a NavigationFindResultPayload by the second constructor. Latitude and longitude are
 * kept as strings, as the source payload supplies them.
 */
package com.huawei.draleria.almedex.intent.common.payload;

/**
 * Profile address bean class
 *
 */
public class ProfileAddress {
    private String mDesc;

    private String mDetailAddress;

    private String mDistance;

    private int mIndex;

    private String mLatitude;

    private String mLongitude;

    private String mName;

    /**
     * Leaves every field at its default: the strings are null and the index is 0.
     */
    public ProfileAddress() {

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

    /**
     * Construct profile address
     *
     * @param addressFindResultPayload Address result payload
     */
    public ProfileAddress(NavigationFindResultPayload addressFindResultPayload) {
        // A null argument gives the same empty object as the no-argument constructor instead of
        // throwing.
        if (addressFindResultPayload != null) {
            this.mName = addressFindResultPayload.getName();
            this.mDetailAddress = addressFindResultPayload.getDetailAddress();
            this.mLatitude = addressFindResultPayload.getLatitude();
            this.mLongitude = addressFindResultPayload.getLongitude();
            // The description is copied from the name, so getDesc and getName start out equal. The
            // distance and the index are not set here and stay null and 0.
            this.mDesc = addressFindResultPayload.getName();
        }

    }

}
