/*
 * Stand-in for the maker's analytics SDK, an analytics service that is not rebuilt: an instance
 * keeps the events recorded under its tag and hands them off when it reports; nothing is sent.
 */
package com.huawei.hianalytics.process;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One analytics reporter.
 */
public final class HiAnalyticsInstance {
    private static final String TAG = "HiAnalyticsInstance";

    private final String tag;

    private HiAnalyticsConfig operConf;

    private HiAnalyticsConfig maintConf;

    private String appId = "";

    private String brandId = "";

    private final Map<Integer, Map<String, String>> commonProps = new HashMap<>();

    private final List<String> events = new ArrayList<>();

    private HiAnalyticsInstance(String tag) {
        this.tag = tag;
    }

    public void setAppid(String value) {
        appId = value;
    }

    public void setHansetBrandId(String value) {
        brandId = value;
    }

    /**
     * Sets the properties that every event of a type carries.
     *
     * @param type the report type
     * @param props the properties
     */
    public void setCommonProp(int type, Map<String, String> props) {
        commonProps.put(type, props == null ? new HashMap<>() : new HashMap<>(props));
    }

    /**
     * Records an operation event.
     *
     * @param eventId the event id
     * @param data the event's fields
     */
    public void onEvent(String eventId, LinkedHashMap<String, String> data) {
        onEvent(0, eventId, data);
    }

    /**
     * Records an event of a type; the instance reports once its configured threshold is reached.
     *
     * @param type the report type
     * @param eventId the event id
     * @param data the event's fields
     */
    public synchronized void onEvent(int type, String eventId, LinkedHashMap<String, String> data) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (commonProps.containsKey(type)) {
            fields.putAll(commonProps.get(type));
        }
        if (data != null) {
            fields.putAll(data);
        }
        events.add(type + ":" + eventId + ":" + fields);
        HiAnalyticsConfig conf = type == 0 ? operConf : maintConf;
        int threshold = conf != null && conf.autoReportThresholdSize > 0
                ? conf.autoReportThresholdSize : HiAnalyticsManager.getCacheSize();
        if (threshold > 0 && events.size() >= threshold) {
            onReport(type);
        }
    }

    /**
     * Records an event that is reported at once.
     *
     * @param type the report type
     * @param eventId the event id
     * @param data the event's fields
     */
    public void onStreamEvent(int type, String eventId, LinkedHashMap<String, String> data) {
        onEvent(type, eventId, data);
        onReport(type);
    }

    /**
     * Hands off the recorded events.
     *
     * @param type the report type
     */
    public synchronized void onReport(int type) {
        HiAnalyticsConfig conf = type == 0 ? operConf : maintConf;
        String url = conf == null ? "" : conf.collectUrl;
        Log.i(TAG, tag + " reports " + events.size() + " events of app " + appId + " " + brandId + " "
                + HiAnalyticsManager.getCustomPkgName() + " to " + url);
        events.clear();
    }

    /**
     * Builds an instance and registers it under its tag.
     */
    public static final class Builder {
        private final Context context;
        private HiAnalyticsConfig operConf;
        private HiAnalyticsConfig maintConf;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOperConf(HiAnalyticsConfig conf) {
            operConf = conf;
            return this;
        }

        public Builder setMaintConf(HiAnalyticsConfig conf) {
            maintConf = conf;
            return this;
        }

        /**
         * Creates the instance of a tag.
         *
         * @param tag the tag
         * @return the instance, or null without a context or a tag
         */
        public HiAnalyticsInstance create(String tag) {
            if (context == null || tag == null) {
                return null;
            }
            HiAnalyticsInstance instance = new HiAnalyticsInstance(tag);
            instance.operConf = operConf;
            instance.maintConf = maintConf;
            HiAnalyticsManager.register(tag, instance);
            return instance;
        }

        /**
         * Applies the settings to the instance of a tag, created if there is none.
         *
         * @param tag the tag
         * @return the instance, or null without a context or a tag
         */
        public HiAnalyticsInstance refresh(String tag) {
            HiAnalyticsInstance instance = HiAnalyticsManager.getInstanceByTag(tag);
            if (instance == null) {
                return create(tag);
            }
            instance.operConf = operConf;
            instance.maintConf = maintConf;
            return instance;
        }
    }
}
