package com.huawei.dis.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * JSON helpers of the directive interaction service.
 */
public class JsonUtil {
    private static final String TAG = "DisJsonUtil";

    private JsonUtil() {
    }

    /**
     * @param json a JSON object text
     * @return the object, or null when the text is empty, malformed or not an object
     */
    public static JsonObject getJsonObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            Log.w(TAG, "not a json object");
            return null;
        }
    }
}
