/*
 * Wraps one shared Gson instance behind static helpers. The instance has adapters for org.json's
 * JSONObject and several recognition bean types, and HTML escaping is off. Objects go out as JSON
 * strings or trees, and strings or elements come back as beans. String input first passes through
 * JsonSanitizer, and empty input or a JsonSyntaxException yields null instead of an exception.
 */
package com.huawei.hiassistant.platform.base.bean.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.json.JsonSanitizer;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.common.CourierEx;
import com.huawei.hiassistant.platform.base.bean.recognize.common.Messenger;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gson Utils
 */
public class GsonUtils {
    private static final String TAG = "GsonUtils";
    /**
     * Built once and reused, which Gson permits because a built instance is thread-safe;
     * registerTypeAdapter binds each adapter to the exact declared type only, not to subclasses,
     * and disableHtmlEscaping keeps characters such as < and & literal.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(JSONObject.class, new JsonObjectAdapter())
            .registerTypeAdapter(HeaderPayload.class, new HeaderPayload.HeaderPayloadDeserialize())
            .registerTypeAdapter(Payload.class, new Payload.PayloadSerialize())
            .registerTypeAdapter(Messenger.class, new Messenger.MessengerDeserializer())
            .registerTypeAdapter(CourierEx.class, new CourierEx.CourierExDeserializer()).disableHtmlEscaping().create();

    private GsonUtils() {
    }

    /**
     * getGson
     *
     * @return Gson
     */
    public static Gson getGson() {
        return GSON;
    }

    /**
     * object to json string
     *
     * @param src object
     * @return json string
     */
    @Nullable
    public static String toJson(Object src) {
        // Returns null rather than the text null that Gson writes for a null source.
        if (src == null) {
            return null;
        }
        return GSON.toJson(src);
    }

    /**
     * json string to object
     *
     * @param json json string
     * @param type Type
     * @param <T>  type
     *
     * @return object result
     */
    @Nullable
    public static <T> T toBean(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The sanitizer rewrites JSON-like input into well-formed JSON before Gson parses it.
            return GSON.<T>fromJson(JsonSanitizer.sanitize(json), type);
        } catch (JsonSyntaxException exception) {
            KitLog.error(TAG, "parse json to bean Exception");
            return null;
        }
    }

    /**
     * json element to object
     *
     * @param jsonElement json element
     * @param objClass    object class
     * @param <T>         type
     *
     * @return object result
     */
    @Nullable
    public static <T> T toBean(JsonElement jsonElement, Class<T> objClass) {
        try {
            // Needs no empty check: Gson returns null for a null element, and no sanitizing
            // applies because the input is already a parsed tree.
            return GSON.fromJson(jsonElement, objClass);
        } catch (JsonSyntaxException exception) {
            KitLog.error(TAG, "parse json to bean Exception(jsonStr, objClass)");
            return null;
        }
    }

    /**
     * json string to object
     *
     * @param json     json string
     * @param objClass json string to object
     * @param <T>      type
     *
     * @return object result
     */
    @Nullable
    public static <T> T toBean(String json, Class<T> objClass) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Same flow as the Type overload, but the Class argument gives a typed result without
            // an unchecked cast.
            return GSON.fromJson(JsonSanitizer.sanitize(json), objClass);
        } catch (JsonSyntaxException exception) {
            KitLog.error(TAG, "parse json to bean Exception(jsonStr, objClass)");
            return null;
        }
    }

    /**
     * JsonObjectAdapter
     */
    private static class JsonObjectAdapter implements JsonDeserializer<JSONObject>, JsonSerializer<JSONObject> {
        /**
         * Copies a Gson tree into an org.json JSONObject by printing it to text and parsing that
         * text back.
         */
        @Override
        public JSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null) {
                return null;
            }
            // getAsJsonObject throws IllegalStateException for arrays and primitives, and that
            // exception is not caught here.
            String result = json.getAsJsonObject().toString();
            try {
                return new JSONObject(result);
            } catch (JSONException exception) {
                KitLog.error(TAG, "deserialize error");
            }
            return null;
        }

        @Override
        public JsonElement serialize(JSONObject src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                return null;
            }
            try {
                // Re-parses the JSONObject's own text so it is written as a nested JSON object,
                // instead of Gson reflecting over JSONObject's internal fields.
                return new JsonParser().parse(src.toString());
            } catch (JsonSyntaxException exception) {
                KitLog.error(TAG, "serialize error");
                return null;
            }
        }
    }

    /**
     * toJsonElement
     *
     * @param object object
     * @return JsonElement
     */
    public static JsonElement toJsonElement(Object object) {
        // Gives JsonNull.INSTANCE instead of null, so the result can go into a JsonObject or
        // JsonArray without a null check.
        if (object == null) {
            return JsonNull.INSTANCE;
        }
        // Goes through the configured instance, so the registered adapters also apply when
        // building trees.
        return GsonUtils.getGson().toJsonTree(object);
    }

    /**
     * isJsonValid
     *
     * @param json json
     * @return true:valid
     */
    public static boolean isJsonValid(String json) {
        if (TextUtils.isEmpty(json)) {
            KitLog.info(TAG, "json empty");
            return false;
        }
        KitLog.debug(TAG, "input json={}", json);
        try {
            // JsonParser parses leniently, so text with unquoted keys still passes; a bare value
            // such as 123 gives false, while an object, an array or the literal null gives true.
            if (new JsonParser().parse(json).isJsonPrimitive()) {
                KitLog.info(TAG, "isJsonPrimitive");
                return false;
            } else {
                return true;
            }
        } catch (JsonSyntaxException exception) {
            // Malformed text is logged and reported as invalid rather than thrown.
            KitLog.info(TAG, "isJsonValid JsonSyntaxException");
        }
        return false;
    }
}
