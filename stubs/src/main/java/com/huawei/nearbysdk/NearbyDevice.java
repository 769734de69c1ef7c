/*
 * Stand-in for the maker's nearby-connection SDK: a device reachable over a nearby channel.
 */
package com.huawei.nearbysdk;

/**
 * A nearby device.
 */
public final class NearbyDevice {
    private final String summary;
    private final String bluetoothMac;
    private final String huaweiIdName;
    private final int businessId;
    private final NearbyConfig.BusinessTypeEnum businessType;

    private NearbyDevice(Builder builder) {
        summary = builder.summary;
        bluetoothMac = builder.bluetoothMac;
        huaweiIdName = builder.huaweiIdName;
        businessId = builder.businessId;
        businessType = builder.businessType;
    }

    public String getSummary() {
        return summary;
    }

    public String getBluetoothMac() {
        return bluetoothMac;
    }

    public String getHuaweiIdName() {
        return huaweiIdName;
    }

    public int getBusinessId() {
        return businessId;
    }

    public NearbyConfig.BusinessTypeEnum getBusinessType() {
        return businessType;
    }

    /**
     * Builder of a device.
     */
    public static final class Builder {
        private String summary;
        private String bluetoothMac;
        private String huaweiIdName;
        private int businessId;
        private NearbyConfig.BusinessTypeEnum businessType;

        public Builder withSummary(String value) {
            summary = value;
            return this;
        }

        public Builder withBrMac(String value) {
            bluetoothMac = value;
            return this;
        }

        public Builder withHuaWeiIdName(String value) {
            huaweiIdName = value;
            return this;
        }

        public Builder withBusinessId(int value) {
            businessId = value;
            return this;
        }

        public Builder withBusinessType(NearbyConfig.BusinessTypeEnum value) {
            businessType = value;
            return this;
        }

        public Builder withIsAvailability(boolean value) {
            return this;
        }

        public Builder withIsSameHwAccount(boolean value) {
            return this;
        }

        public NearbyDevice build() {
            return new NearbyDevice(this);
        }
    }
}
