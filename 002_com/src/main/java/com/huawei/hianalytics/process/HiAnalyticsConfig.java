/*
 * Stand-in for the maker's analytics SDK, an analytics service that is not rebuilt: the settings of
 * one kind of reports (channel, collect URL, device id, auto-report threshold).
 */
package com.huawei.hianalytics.process;

/**
 * Analytics settings.
 */
public final class HiAnalyticsConfig {
    final String channel;
    final String collectUrl;
    final String udid;
    final boolean enableUuid;
    final int autoReportThresholdSize;

    private HiAnalyticsConfig(Builder builder) {
        channel = builder.channel;
        collectUrl = builder.collectUrl;
        udid = builder.udid;
        enableUuid = builder.enableUuid;
        autoReportThresholdSize = builder.autoReportThresholdSize;
    }

    /**
     * Builds the settings.
     */
    public static final class Builder {
        private String channel = "";
        private String collectUrl = "";
        private String udid = "";
        private boolean enableUuid;
        private int autoReportThresholdSize;

        public Builder setChannel(String value) {
            channel = value;
            return this;
        }

        public Builder setCollectURL(String value) {
            collectUrl = value;
            return this;
        }

        public Builder setUdid(String value) {
            udid = value;
            return this;
        }

        public Builder setEnableUUID(boolean value) {
            enableUuid = value;
            return this;
        }

        public Builder setAutoReportThresholdSize(int value) {
            autoReportThresholdSize = value;
            return this;
        }

        public HiAnalyticsConfig build() {
            return new HiAnalyticsConfig(this);
        }
    }
}
