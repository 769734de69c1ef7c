/*
 * Stand-in for the maker's device event log (com.huawei.android.app.HiViewEx). The device's log
 * service is not rebuilt: reported events are logged and kept in memory, the latest ones last.
 */
package com.huawei.android.app;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HiViewEx {
    private static final String TAG = "HiViewEx";
    private static final int MAX_EVENTS = 200;
    private static final List<HiEventEx> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private HiViewEx() {
    }

    /** Makes an event of the id whose content is the JSON text. */
    public static HiEventEx byJson(int eventId, String json) {
        JSONObject content;
        try {
            content = json == null ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            content = new JSONObject();
        }
        return new HiEventEx(eventId, content);
    }

    /** Makes an event of the id with the JSON content. */
    public static HiEventEx byJson(int eventId, JSONObject json) {
        return byJson(eventId, json == null ? null : json.toString());
    }

    /** Reports the event. */
    public static int report(HiEventEx event) {
        if (event == null) {
            return -1;
        }
        Log.i(TAG, "report " + event.getEventId() + " " + event.getContent());
        synchronized (EVENTS) {
            if (EVENTS.size() >= MAX_EVENTS) {
                EVENTS.remove(0);
            }
            EVENTS.add(event);
        }
        return 0;
    }
}
