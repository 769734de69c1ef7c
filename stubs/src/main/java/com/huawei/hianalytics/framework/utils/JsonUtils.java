/*
 * Stand-in for the maker's analytics SDK: JSON helpers that swallow JSON errors, handed on to Gson
 * and org.json.
 */
package com.huawei.hianalytics.framework.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers.
 */
public final class JsonUtils {
    private static final String TAG = "JsonUtils";

    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static void putJson(JSONObject json, String key, String value) {
        put(json, key, value);
    }

    public static void putJson(JSONObject json, String key, JSONObject value) {
        put(json, key, value);
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "putJson: " + e.getMessage());
        }
    }

    /**
     * JSON text of an object.
     *
     * @param object the object
     * @return the text, empty when it can't be written
     */
    public static String toJsonNoException(Object object) {
        try {
            return GSON.toJson(object);
        } catch (RuntimeException e) {
            Log.e(TAG, "toJson: " + e.getMessage());
            return "";
        }
    }

    /**
     * An object from JSON text.
     *
     * @param json the text
     * @param type the object's class
     * @param nestedTypes classes of nested objects (Gson reads them from the fields)
     * @param <T> the type
     * @return the object, or null when the text does not parse
     */
    public static <T> T toObjectNoException(String json, Class<T> type, Class<?>... nestedTypes) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            Log.e(TAG, "toObject: " + e.getMessage());
            return null;
        }
    }
}
