/*
 * Stand-in for the maker's context-awareness SDK: a data record (header and content) that a
 * client reports to the awareness service.
 */
package com.huawei.hiai.awareness.dataaccess;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A reported record; its header "Name" names it.
 */
public class DataBean {
    private final Map<String, Object> header = new LinkedHashMap<>();

    private final Map<String, Object> content = new LinkedHashMap<>();

    public void setHeader(String key, Object value) {
        header.put(key, value);
    }

    public void setContent(String key, Object value) {
        content.put(key, value);
    }

    String getName() {
        Object name = header.get("Name");
        return name == null ? null : String.valueOf(name);
    }

    String toJsonString() {
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("header", new JSONObject(header));
        all.put("content", new JSONObject(content));
        return new JSONObject(all).toString();
    }
}
