package com.huawei.deviceai.util;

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
import com.huawei.hiassistant.platform.base.bean.recognize.common.Messenger;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GSON 解析工具类.
 */
public class GsonUtils {

    private static final String TAG = "GsonUtils";

    /**
     * Gson 实例.
     */
    private static final Gson GSON =
            new GsonBuilder().registerTypeAdapter(JSONObject.class,
                            new JsonObjectAdapter())
                    .registerTypeAdapter(com.huawei.deviceai.message.HeaderPayload.class,
                            new com.huawei.deviceai.message.HeaderPayload.HeaderPayloadDeserialize())
                    .registerTypeAdapter(HeaderPayload.class,
                            new HeaderPayload.HeaderPayloadDeserialize())
                    .registerTypeAdapter(Payload.class,
                            new Payload.PayloadSerialize())
                    .registerTypeAdapter(com.huawei.deviceai.message.Payload.class,
                            new com.huawei.deviceai.message.Payload.PayloadSerialize())
                    .registerTypeAdapter(Messenger.class,
                            new Messenger.MessengerDeserializer())
                    .disableHtmlEscaping()
                    .create();

    private GsonUtils() {

    }

    /**
     * 获取 Gson 对象.
     *
     * @return Gson 对象
     */
    public static Gson getGson() {
        return GSON;
    }

    /**
     * 把 json 字符串转换成对应的 Java bean.
     *
     * @param jsonString json 字符串
     * @param objType 转换的 Java bean 类型
     * @param <T> Java bean 类型
     * @return 转换后的 Java bean 对象
     */
    @Nullable
    public static <T> T toBean(String jsonString, Type objType) {
        // Empty or null input returns null. JsonSanitizer rewrites JSON-like text into well-formed
        // JSON before parsing, so lenient input such as single-quoted strings can still map to a
        // bean. Only JsonSyntaxException is caught, so other JsonParseException types thrown by
        // the registered adapters propagate.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            return getGson().fromJson(JsonSanitizer.sanitize(jsonString), objType);
        } catch (JsonSyntaxException e) {
            KitLog.error("GsonUtils", "parse json to bean Exception");
            return null;
        }
    }

    /**
     * 把 JsonElement 转换成对应的 Java bean.
     *
     * @param jsonString json 元素
     * @param objClass 转换的 Java bean 类型
     * @param <T> Java bean 类型
     * @return 转换后的 Java bean 对象
     */
    @Nullable
    public static <T> T toBean(JsonElement jsonString, Class<T> objClass) {
        try {
            // There is no sanitizing or empty check here, and a null element makes Gson return
            // null.
            return getGson().fromJson(jsonString, objClass);
        } catch (JsonSyntaxException e) {
            KitLog.error("GsonUtils", "parse json to bean Exception(jsonStr, objClass)");
            return null;
        }
    }

    /**
     * 把 json 字符串转换成对应的 Java bean.
     *
     * @param jsonString json 字符串
     * @param objClass 转换的 Java bean 类型
     * @param <T> Java bean 类型
     * @return 转换后的 Java bean 对象
     */
    @Nullable
    public static <T> T toBean(String jsonString, Class<T> objClass) {
        // Same rules as the Type overload, applied to a plain class.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            return getGson().fromJson(JsonSanitizer.sanitize(jsonString), objClass);
        } catch (JsonSyntaxException e) {
            KitLog.error("GsonUtils", "parse json to bean Exception(jsonStr, objClass)");
            return null;
        }
    }

    /**
     * 当前字符串是否为 json 字符串.
     *
     * @param jsonString json 字符串
     * @return 当前字符串是否为 json 字符串
     */
    public static boolean isJsonValid(String jsonString) {
        // Accepts objects, arrays and the literal null. Bare primitives such as 123 or "abc"
        // return false. The parser is lenient, so some non-strict text also passes.
        if (TextUtils.isEmpty(jsonString)) {
            KitLog.info(TAG, "json empty");
            return false;
        }
        KitLog.debug(TAG, "input json={}", jsonString);
        try {
            JsonElement jsonElement = new JsonParser().parse(jsonString);
            if (jsonElement.isJsonPrimitive()) {
                KitLog.info(TAG, "isJsonPrimitive");
                return false;
            }
            return true;
        } catch (JsonSyntaxException e) {
            KitLog.info(TAG, "isJsonValid JsonSyntaxException");
            return false;
        }
    }

    /**
     * json 序列化.
     *
     * @param object 要转成 json 字符串的 java bean 对象
     * @return json 字符串
     */
    @Nullable
    public static String toJson(Object object) {
        if (object == null) {
            // Returns null rather than the string "null" for a null object.
            return null;
        }
        return getGson().toJson(object);
    }

    /**
     * 转换为 JsonElement.
     *
     * @param object 要转换的 java bean 对象
     * @return JsonElement，对象为空时返回 JsonNull
     */
    public static JsonElement toJsonElement(Object object) {
        if (object == null) {
            return JsonNull.INSTANCE;
        }
        return getGson().toJsonTree(object);
    }

    /**
     * 处理 JSONObject 类型的序列化与反序列化.
     */
    private static class JsonObjectAdapter implements JsonDeserializer<JSONObject>,
            JsonSerializer<JSONObject> {

        /**
         * Converts between Gson's tree and org.json's JSONObject by going through their text form.
         */
        @Override
        public JSONObject deserialize(JsonElement json,
                                      Type typeOfT,
                                      JsonDeserializationContext context)
                throws JsonParseException {
            if (json == null) {
                return null;
            }
            // A non-object element makes getAsJsonObject throw IllegalStateException, which is not
            // caught. An org.json parse failure returns null.
            String jsonObject = json.getAsJsonObject().toString();
            try {
                return new JSONObject(jsonObject);
            } catch (JSONException e) {
                KitLog.error("GsonUtils", "deserialize error");
            }
            return null;
        }

        @Override
        public JsonElement serialize(JSONObject src,
                                     Type typeOfSrc,
                                     JsonSerializationContext context) {
            if (src != null) {
                try {
                    // Returns null when src is null or its text fails to parse.
                    return new JsonParser().parse(src.toString());
                } catch (JsonSyntaxException e) {
                    KitLog.error("GsonUtils", "serialize error");
                }
            }
            return null;
        }
    }

}
