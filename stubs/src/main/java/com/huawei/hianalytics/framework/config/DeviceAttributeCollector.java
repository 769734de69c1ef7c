/*
 * Stand-in for the maker's analytics SDK: adds device attributes to an event's device JSON.
 */
package com.huawei.hianalytics.framework.config;

import org.json.JSONObject;

/**
 * Device attribute collector.
 */
public interface DeviceAttributeCollector {
    JSONObject doCollector(JSONObject deviceJson);
}
