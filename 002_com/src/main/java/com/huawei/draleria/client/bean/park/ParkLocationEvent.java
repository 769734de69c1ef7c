/*
 * Immutable location-info park event (type 4) with a result code, coordinates and address.
 */
package com.huawei.draleria.client.bean.park;

public class ParkLocationEvent extends ParkEventBase {
    private final String address;
    private final double latitude;
    private final double longitude;
    private final int locationResult;

    public boolean isValid() {
        // Stricter than ParkLocationData.isValid: the result must be 0 and both values strictly
        // positive, so latitude -33.9 or longitude 0.0 makes it invalid.
        return this.locationResult == 0 && this.latitude > 0.0d && this.longitude > 0.0d;
    }

    @Override
    public String toString() {
        // Prints only the location result code, not the coordinates or address.
        return "EventLocation->result: " + this.locationResult;
    }

    public ParkLocationEvent(int result, double latitude, double longitude, String addr) {
        super(4);
        this.locationResult = result;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = addr;
    }

    public String getAddress() {
        return this.address;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }
}
