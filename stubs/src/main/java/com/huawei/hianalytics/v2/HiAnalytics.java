/*
 * Stand-in for the maker's analytics SDK (v2), an analytics service that is not rebuilt: events
 * of a report type that has a collect URL are logged, none are sent.
 */
package com.huawei.hianalytics.v2;

import android.util.Log;

import java.util.Map;

/**
 * Analytics events.
 */
public final class HiAnalytics {
    private static final String TAG = "HiAnalytics";

    private HiAnalytics() {
    }

    /**
     * Records an event.
     *
     * @param type report type
     * @param eventId event id
     * @param params event fields
     */
    public static void onEvent(int type, String eventId, Map<String, String> params) {
        if (!HiAnalyticsConf.COLLECT_URLS.containsKey(type)) {
            Log.w(TAG, "onEvent: report type " + type + " is not set up");
            return;
        }
        Log.i(TAG, "event " + eventId + " of type " + type + ": " + (params == null ? 0 : params.size()) + " fields");
    }
}
