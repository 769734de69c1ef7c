/*
 * Converts between JSON text and Java objects through one shared Gson instance, built once in a
 * static field. That instance sends org.json JSONObject values through JsonObjectAdapter and
 * enables complex map key serialization. Each parser except jsonToList catches Gson's
 * JsonSyntaxException, logs through PerceptionLog and returns null, an empty Optional or an empty
 * map instead of throwing. Only the single-class toBean runs the text through JsonSanitizer before
 * parsing.
 */
package com.huawei.perception.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.json.JsonSanitizer;
import com.huawei.perception.reasoning.PerceptionLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 转换类
 */
public class GsonUtil {
    private static final String TAG = "GsonUtil";

    /**
     * With complex map key serialization, maps whose keys are not primitives or strings are
     * written as arrays of key-value pairs instead of using the key's toString.
     */
    private static Gson gson = new GsonBuilder().registerTypeAdapter(JSONObject.class, new JsonObjectAdapter())
        .enableComplexMapKeySerialization()
        .create();

    /**
     * json转list
     *
     * @param json json字符串
     * @param cls 转成的对象类型
     * @return List T
     */
    public static <T> List<T> jsonToList(String json, Class<T> cls) {
        List<T> list = new ArrayList<>();
        // The text must be a JSON array; getAsJsonArray throws IllegalStateException for any other
        // top-level value, and neither that nor a parse error is caught here. Each element is
        // converted on its own with cls, so [{...},{...}] gives a two-element list.
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        for (final JsonElement elem : array) {
            list.add(gson.fromJson(elem, cls));
        }
        return list;
    }

    /**
     * json转对象
     *
     * @param json json
     * @param cls 转对象class
     * @param cls1 转对象class
     * @param cls2 转对象class
     * @param cls3 转对象class
     * @param <T> 对象泛型
     * @param <K> 对象泛型
     * @param <V> 对象泛型
     * @param <J> 对象泛型
     * @return 对象
     */
    public static <T, K, V, J> T toBean(String json, Class<T> cls, Class<K> cls1, Class<V> cls2, Class<J> cls3) {
        // Null or empty text returns null before any type is built.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Type type = TypeToken.getParameterized(List.class, cls1).getType();
            Type mapType = TypeToken.getParameterized(Map.class, cls1, cls2).getType();
            Type mapsType = TypeToken.getParameterized(Map.class, cls3, type).getType();
            // The target type is cls<List<cls1>, Map<cls1, cls2>, Map<cls3, List<cls1>>>. With
            // cls1 String, cls2 Float and cls3 String it becomes cls<List<String>, Map<String,
            // Float>, Map<String, List<String>>>, so cls must take three type parameters in that
            // order.
            Type t = TypeToken.getParameterized(cls, type, mapType, mapsType).getType();
            return gson.fromJson(json, t);
        } catch (JsonSyntaxException e) {
            PerceptionLog.error(TAG, "parse json to bean Exception " + e.toString());
            return null;
        }
    }

    /**
     * toJsonObject
     * @param input 输入
     * @return Optional<JsonObject>
     */
    public static Optional<JsonObject> toJsonObject(String input) {
        try {
            // Valid JSON whose top level is an array or primitive also ends as an empty Optional,
            // because getAsJsonObject throws IllegalStateException, which is caught below.
            JsonObject jsonObject = new JsonParser().parse(input).getAsJsonObject();
            return Optional.of(jsonObject);
        } catch (JsonSyntaxException e) {
            PerceptionLog.error(TAG, "toJsonObject JsonSyntaxException");
        } catch (IllegalStateException e) {
            PerceptionLog.error(TAG, "toJsonObject IllegalStateException");
        }
        return Optional.empty();
    }

    /**
     * json转Map
     *
     * @param json json
     * @param keyType key的class
     * @param valueType value的class
     * @return Map数据
     */
    public static <K, V> Map<K, V> toMapBean(String json, Class<K> keyType, Class<V> valueType) {
        // Empty input returns null here rather than an empty map, unlike toMapBeanNestList.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            Type t = TypeToken.getParameterized(Map.class, keyType, valueType).getType();
            return gson.fromJson(json, t);
        } catch (JsonSyntaxException e) {
            PerceptionLog.error(TAG, "parse json to bean Exception ");
            return null;
        }
    }

    /**
     * json转嵌套List的Map
     *
     * @param json json
     * @param keyType key的class
     * @param valueType List元素的class
     * @return Map<K, List<V>>数据
     */
    public static <K, V> Map<K, List<V>> toMapBeanNestList(String json, Class<K> keyType, Class<V> valueType) {
        // Starts as an empty map so that empty input and the caught failures still return a
        // non-null map.
        Map<K, List<V>> mapNestList = new HashMap<>();
        if (TextUtils.isEmpty(json)) {
            return mapNestList;
        }
        try {
            Type type = TypeToken.getParameterized(List.class, valueType).getType();
            Type t = TypeToken.getParameterized(Map.class, keyType, type).getType();
            // Gson's result replaces the starting map, so a text of just the JSON literal null
            // makes the return value null.
            mapNestList = gson.fromJson(json, t);
            return mapNestList;
        } catch (JsonSyntaxException | IllegalArgumentException e) {
            PerceptionLog.error(TAG, "parse json to map Exception ");
            return mapNestList;
        }
    }

    /**
     * toBean
     *
     * @param content content
     * @param cls cls
     * @param <T> <T>
     * @return <T>
     */
    public static <T> T toBean(String content, Class<T> cls) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            // The sanitizer rewrites loosely formed input into well-formed JSON first, so text the
            // other parsers reject can still parse here.
            String sanitizedFeedstockJson = JsonSanitizer.sanitize(content);
            return gson.fromJson(sanitizedFeedstockJson, cls);
        } catch (JsonSyntaxException e) {
            PerceptionLog.errorWithThrowable(TAG, "parse json to bean Exception : " + e.toString(), e);
            return null;
        }
    }

    /**
     * 对象转json
     *
     * @param src 任意对象
     * @return json字符
     */
    public static String toJson(Object src) {
        // Null gives an empty string instead of the text "null" that Gson would write.
        if (src == null) {
            return "";
        }
        return gson.toJson(src);
    }

    /**
     * Links org.json JSONObject with Gson's tree form by going through the JSON string. serialize
     * reparses src.toString() with Gson's parser, and deserialize turns the element into a string
     * and builds a JSONObject from it.
     */
    static class JsonObjectAdapter implements JsonDeserializer, JsonSerializer<JSONObject> {
        private JsonObjectAdapter() {
        }

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return fromJsonElement(json, typeOfT, context);
        }

        public JsonElement toJsonElement(JSONObject src, Type typeOfSrc, JsonSerializationContext context) {
            JsonParser parser = new JsonParser();
            return parser.parse(src.toString());
        }

        public JSONObject fromJsonElement(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (json == null) {
                return null;
            }

            // An element that is not an object, such as an array, makes getAsJsonObject throw
            // IllegalStateException, which this method does not catch.
            String jsonString = json.getAsJsonObject()
                .toString();
            try {
                return new JSONObject(jsonString);
            } catch (JSONException e) {
                // A JSONException makes this field null instead of failing the whole Gson parse.
                PerceptionLog.error(TAG, "deserialize JSONException");
                return null;
            }
        }

        @Override
        public JsonElement serialize(JSONObject src, Type typeOfSrc, JsonSerializationContext context) {
            JsonElement json = toJsonElement(src, typeOfSrc, context);
            return json;
        }
    }
}
