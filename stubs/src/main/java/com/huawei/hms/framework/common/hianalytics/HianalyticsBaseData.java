/*
 * Stand-in for the maker's network framework: the fields of one analytics event.
 */
package com.huawei.hms.framework.common.hianalytics;

import java.util.LinkedHashMap;

/**
 * Event fields, in the order put.
 */
public class HianalyticsBaseData {
    private final LinkedHashMap<String, String> data = new LinkedHashMap<>();

    /**
     * Puts a field.
     *
     * @param key field name
     * @param value field value
     * @return this data
     */
    public HianalyticsBaseData put(String key, String value) {
        if (key != null) {
            data.put(key, value);
        }
        return this;
    }
}
