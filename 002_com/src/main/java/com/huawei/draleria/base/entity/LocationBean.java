package com.huawei.draleria.base.entity;

/**
 * One location fix: coordinates in the given coordinate type (for example "GCJ02"), with the
 * place it resolves to and how it was obtained. Built by {@link LocationBeanBuilder}; a fix does
 * not change once created.
 *
 */
public class LocationBean {
    private final double latitude;

    private final double longitude;

    private final int locationType;

    private final float accuracy;

    private final String adCode;

    private final String city;

    private final String address;

    private final String coordType;

    private final long locationTime;

    private final boolean highAccuracy;

    private LocationBean(LocationBeanBuilder builder) {
        latitude = builder.latitude;
        longitude = builder.longitude;
        locationType = builder.locationType;
        accuracy = builder.accuracy;
        adCode = builder.adCode;
        city = builder.city;
        address = builder.address;
        coordType = builder.coordType;
        locationTime = builder.locationTime;
        highAccuracy = builder.highAccuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocationType() {
        return locationType;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getCoordType() {
        return coordType;
    }

    public long getLocationTime() {
        return locationTime;
    }

    public boolean isHighAccuracy() {
        return highAccuracy;
    }

    /**
     * Collects the fields of a fix. It may be reused: each create() takes a snapshot of the
     * values set so far.
     */
    public static class LocationBeanBuilder {
        private double latitude;

        private double longitude;

        private int locationType;

        private float accuracy;

        private String adCode;

        private String city;

        private String address;

        private String coordType;

        private long locationTime;

        private boolean highAccuracy;

        public LocationBeanBuilder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public LocationBeanBuilder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public LocationBeanBuilder setLocationType(int locationType) {
            this.locationType = locationType;
            return this;
        }

        public LocationBeanBuilder setAccuracy(float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public LocationBeanBuilder setAdCode(String adCode) {
            this.adCode = adCode;
            return this;
        }

        public LocationBeanBuilder setCity(String city) {
            this.city = city;
            return this;
        }

        public LocationBeanBuilder setAddress(String address) {
            this.address = address;
            return this;
        }

        public LocationBeanBuilder setCoordType(String coordType) {
            this.coordType = coordType;
            return this;
        }

        public LocationBeanBuilder setLocationTime(long locationTime) {
            this.locationTime = locationTime;
            return this;
        }

        public LocationBeanBuilder setHighAccuracy(boolean highAccuracy) {
            this.highAccuracy = highAccuracy;
            return this;
        }

        /**
         * 生成定位结果
         *
         * @return LocationBean
         */
        public LocationBean create() {
            return new LocationBean(this);
        }
    }
}
