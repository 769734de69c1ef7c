/*
 * Stand-in for the maker's performance-monitoring SDK: JSON values for Gson arrays.
 */
package com.huawei.agconnect.apms.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

/**
 * JSON values.
 */
public final class JsonValues {
    private JsonValues() {
    }

    public static JsonElement toJson(String value) {
        return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value);
    }

    public static JsonElement toJson(Long value) {
        return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value);
    }
}
