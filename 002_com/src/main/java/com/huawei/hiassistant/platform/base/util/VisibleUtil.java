/*
 * Wraps a JSON array string of visible info in an object under the key appVisibles and returns it
 * as a Gson JsonObject. Null or malformed input yields an empty JsonObject instead of an
 * exception.
 */
package com.huawei.hiassistant.platform.base.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VisibleUtil
 */
public class VisibleUtil {
    private static final String TAG = "VisibleUtil";

    private VisibleUtil() {
    }

    /**
     * fillVisibleJsonObject
     *
     * @param visibleInfo JSON array string of visible info
     * @return JsonObject
     */
    public static JsonObject fillVisibleJsonObject(String visibleInfo) {
        return Optional.ofNullable(visibleInfo)
            .map(visible -> {
                try {
                    JSONArray arrayVisible = new JSONArray(visible);
                    JSONObject objVisible = new JSONObject();
                    // The object is built with org.json first, then serialised and reparsed with
                    // Gson; for example the input [1] becomes {"appVisibles":[1]}.
                    objVisible.put("appVisibles", arrayVisible);
                    JsonParser jsonParser = new JsonParser();
                    return jsonParser.parse(objVisible.toString()).getAsJsonObject();
                } catch (JSONException | JsonSyntaxException | IllegalStateException e) {
                    KitLog.error(TAG, "fillVisibleInfo exception");
                    return new JsonObject();
                }
            })
            .orElse(new JsonObject());
    }
}
