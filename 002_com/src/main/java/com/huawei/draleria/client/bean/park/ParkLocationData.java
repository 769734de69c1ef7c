/*
 * Holds a parked position with an optional address and a coordinate system that this constructor
 * always sets to WGS84.
 */
package com.huawei.draleria.client.bean.park;

public class ParkLocationData {
    private String address;
    private CoordInateSys coordInateSys;
    private double latitude;
    private double longitude;

    public enum CoordInateSys {
        COORDINATE_SYS_GCJ02,
        COORDINATE_SYS_WGS84,
        UNKNOWN_COORDINATE_SYS
    }

    public ParkLocationData(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.coordInateSys = CoordInateSys.COORDINATE_SYS_WGS84;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String mAddress) {
        this.address = mAddress;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public boolean isValid() {
        // Invalid only when both values are exactly zero; for example (0.0, 12.5) counts as valid.
        return this.latitude != 0.0d || this.longitude != 0.0d;
    }
}
