/*
 * Stand-in for the maker's big-data reporting service, an analytics service that is not rebuilt:
 * events are logged, none are sent. The short names are the callers' (e: JSON text, j: JSON
 * object).
 */
package com.huawei.bd;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Event reporting.
 */
public final class Reporter {
    private static final String TAG = "BdReporter";

    private Reporter() {
    }

    /**
     * Reports an event given as JSON text.
     *
     * @param context context
     * @param eventId event id
     * @param json event content
     * @return true when the event was taken
     */
    public static boolean e(Context context, int eventId, String json) {
        if (context == null || json == null) {
            return false;
        }
        Log.i(TAG, "event " + eventId + ": " + json.length() + " chars");
        return true;
    }

    /**
     * Reports an event given as a JSON object.
     *
     * @param context context
     * @param eventId event id
     * @param json event content
     * @return true when the event was taken
     */
    public static boolean j(Context context, int eventId, JSONObject json) {
        return json != null && e(context, eventId, json.toString());
    }
}
