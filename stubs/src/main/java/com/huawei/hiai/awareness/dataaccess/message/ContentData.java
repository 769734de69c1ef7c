/*
 * Stand-in for the maker's context-awareness SDK: one item of a message content, with header
 * and payload.
 */
package com.huawei.hiai.awareness.dataaccess.message;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One content item.
 */
public class ContentData {
    private final Map<String, Object> header = new LinkedHashMap<>();

    private final Map<String, Object> payload = new LinkedHashMap<>();

    public void setHeader(String key, String value) {
        header.put(key, value);
    }

    public void setPayload(String key, Object value) {
        payload.put(key, value);
    }

    JSONObject toJson() {
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("header", new JSONObject(header));
        all.put("payload", new JSONObject(payload));
        return new JSONObject(all);
    }
}
