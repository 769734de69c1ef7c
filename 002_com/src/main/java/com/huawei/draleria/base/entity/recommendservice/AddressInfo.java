package com.huawei.draleria.base.entity.recommendservice;

import com.huawei.draleria.base.entity.Location;

/**
 * Address info with its location
 *
 */
public class AddressInfo extends Location {
    private String mAddressName;

    /**
     * The default instance holds empty strings, not null, for latitude, longitude and address
     * name, so getters never return null until a setter passes one.
     */
    public AddressInfo() {
        this("", "", "");
    }

    /**
     * Constructor of AddressInfo
     *
     * @param latitude latitude
     * @param longitude longitude
     * @param addressName addressName
     */
    public AddressInfo(String latitude, String longitude, String addressName) {
        // Latitude and longitude go into fields inherited from Location and are kept as
        // strings; nothing here parses or range-checks them.
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mAddressName = addressName;
    }

    public String getAddressName() {
        return mAddressName;
    }

    public void setAddressName(String addressName) {
        this.mAddressName = addressName;
    }
}
