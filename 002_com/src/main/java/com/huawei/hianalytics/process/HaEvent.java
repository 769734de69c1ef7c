/*
 * Wraps an analytics event as an immutable name, JSON parameter object and creation time in
 * milliseconds; both factories stamp System.currentTimeMillis() at creation.
 */
package com.huawei.hianalytics.process;

import com.huawei.hianalytics.y0_2;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class HaEvent {
    public final long timestamp;
    public final String eventName;
    public final JSONObject params;

    public HaEvent(String eventName, JSONObject params, long timestamp) {
        this.timestamp = timestamp;
        this.eventName = eventName;
        this.params = params;
    }

    public static HaEvent create(String str, JSONObject jSONObject) {
        return new HaEvent(str, jSONObject, System.currentTimeMillis());
    }

    /**
     * A null map yields an empty JSONObject rather than null params; a non-null map is converted
     * through y0_2.a.
     */
    public static HaEvent create(String str, LinkedHashMap<String, String> linkedHashMap) {
        JSONObject jSONObject;
        if (linkedHashMap == null) {
            jSONObject = new JSONObject();
        } else {
            jSONObject = y0_2.a(linkedHashMap);
        }
        return new HaEvent(str, jSONObject, System.currentTimeMillis());
    }
}
