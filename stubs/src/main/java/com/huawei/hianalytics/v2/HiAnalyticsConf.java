/*
 * Stand-in for the maker's analytics SDK (v2), an analytics service that is not rebuilt: keeps the
 * collect settings of each report type; HiAnalytics reads them.
 */
package com.huawei.hianalytics.v2;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Analytics settings.
 */
public final class HiAnalyticsConf {
    static final Map<Integer, String> COLLECT_URLS = new ConcurrentHashMap<>();

    private HiAnalyticsConf() {
    }

    /**
     * Builder of the settings.
     */
    public static final class Builder {
        private final Map<Integer, String> urls = new ConcurrentHashMap<>();
        private String channel;
        private boolean enableUdid;
        private boolean enableAndroidId;
        private boolean enableImei;

        public Builder(Context context) {
        }

        public Builder setCollectURL(int type, String url) {
            if (url != null) {
                urls.put(type, url);
            }
            return this;
        }

        public Builder setChannel(String value) {
            channel = value;
            return this;
        }

        public Builder setEnableUDID(boolean enable) {
            enableUdid = enable;
            return this;
        }

        public Builder setEnableAndroidID(boolean enable) {
            enableAndroidId = enable;
            return this;
        }

        public Builder setEnableImei(boolean enable) {
            enableImei = enable;
            return this;
        }

        /**
         * Applies the settings.
         */
        public void create() {
            COLLECT_URLS.putAll(urls);
        }

        /**
         * Applies the settings again.
         *
         * @param clearOld whether types not set here are dropped
         */
        public void refresh(boolean clearOld) {
            if (clearOld) {
                COLLECT_URLS.clear();
            }
            COLLECT_URLS.putAll(urls);
        }
    }
}
