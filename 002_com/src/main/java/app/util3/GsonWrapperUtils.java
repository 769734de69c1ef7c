/*
 * Converts between JSON text or trees and Java objects through one shared Gson instance, and reads
 * asset files into strings. The parsing methods log an error through DraleRiaLog and return null
 * or an empty Optional instead of throwing a JsonSyntaxException. String input first goes through
 * JsonSanitizer, while JsonElement input is parsed as it is. JSONObject values inside beans are
 * bridged to Gson's own tree by the nested adapter, which goes through JSON text in both
 * directions.
 */
package app.util3;

import android.content.Context;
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
import com.huawei.draleria.base.entity.HeaderPayload;
import com.huawei.draleria.base.entity.Payload;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GSON 工具类
 */
public class GsonWrapperUtils {
    private static final String TAG = "GsonWrapperUtils";

    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(JSONObject.class, new JsonObjectAdapter())
            .registerTypeAdapter(HeaderPayload.class, new HeaderPayload.HeaderPayloadDeserialize())
            .registerTypeAdapter(Payload.class, new Payload.PayloadSerialize())
            .disableHtmlEscaping()
            .create();

    /**
     * Lines are appended without their line breaks, so asset lines {"a": and 1} come back as
     * {"a":1}; this keeps JSON valid but merges line-based text. An empty name or a null context
     * gives "", and after an IOException the text read before the failure is returned.
     */
    public static String readAssetToString(Context context, String assetsName) {
        if (TextUtils.isEmpty(assetsName) || context == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        try (InputStream inputStream = context.getAssets().open(assetsName);
             BufferedReader bis = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = bis.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "readJson2Str: open button file failed");
        }
        return result.toString();
    }

    /**
     * Gson对象进行Json转Object
     *
     * @param json json字符串对象
     * @param clz Object.class
     * @param <T> T
     * @return 转换后的对象
     */
    @Nullable
    public static <T> T fromJsonElement(JsonElement json, Class<T> clz) {
        // Only JsonSyntaxException is caught and mapped to null; any other runtime exception from
        // Gson or a registered adapter reaches the caller.
        try {
            return gson.fromJson(json, clz);
        } catch (JsonSyntaxException e) {
            DraleRiaLog.error(TAG, "parse json to bean Exception(jsonStr, objClass)");
            return null;
        }
    }

    /**
     * Gson对象进行Json转Object，并且对json进行安全校验
     *
     * @param jsonStr json字符串
     * @param objClass Object.class
     * @param <T> T
     * @return 转换后的对象
     */
    public static <T> Optional<T> fromJsonString(String jsonStr, Class<T> objClass) {
        if (TextUtils.isEmpty(jsonStr)) {
            return Optional.empty();
        }
        try {
            // The sanitizer rewrites loosely formed input into well-formed JSON before Gson sees
            // it. ofNullable is needed because Gson returns null for the text "null", which then
            // becomes an empty Optional.
            return Optional.ofNullable(gson.fromJson(JsonSanitizer.sanitize(jsonStr), objClass));
        } catch (JsonSyntaxException e) {
            DraleRiaLog.error(TAG, "parse json to bean Exception(jsonStr, objClass)");
            return Optional.empty();
        }
    }

    /**
     * 用于解析带泛型的对象
     *
     * @param jsonStr json字符串
     * @param objType Type
     * @param <T> T
     * @return 转换后的对象
     */
    public static <T> Optional<T> fromJsonStringWithType(String jsonStr, Type objType) {
        if (TextUtils.isEmpty(jsonStr)) {
            return Optional.empty();
        }
        try {
            // Same as fromJsonString, but takes a Type so that generic targets, such as the type
            // of a TypeToken for List<Payload>, keep their element type.
            return Optional.ofNullable(gson.fromJson(JsonSanitizer.sanitize(jsonStr), objType));
        } catch (JsonSyntaxException e) {
            DraleRiaLog.error(TAG, "parse json to bean Exception");
            return Optional.empty();
        }
    }

    /**
     * Object转Json字符串
     *
     * @param object object
     * @return json string
     */
    public static Optional<String> toJsonString(Object object) {
        if (object == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(gson.toJson(object));
    }

    /**
     * Object转Json element（JsonObject/JsonArray/JsonNull）
     *
     * @param src object
     * @return JsonElement
     */
    public static JsonElement toJsonElement(Object src) {
        if (src == null) { // toJsonTree 方法入参非空校验
            return JsonNull.INSTANCE;
        }
        return gson.toJsonTree(src);
    }

    /**
     * Lets beans hold org.json JSONObject fields: Gson has no built-in mapping for that class, so
     * each direction goes through the object's JSON text.
     */
    private static class JsonObjectAdapter implements JsonDeserializer<JSONObject>, JsonSerializer<JSONObject> {
        @Override
        public JSONObject deserialize(JsonElement element, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            // getAsJsonObject throws IllegalStateException when the element is an array or a
            // primitive, so only JSON objects are accepted; a JSONException from org.json yields
            // an empty JSONObject instead of failing the whole parse.
            String jsonString = element.getAsJsonObject().toString();
            try {
                return new JSONObject(jsonString);
            } catch (JSONException e) {
                DraleRiaLog.error(TAG, "deserialize error");
                return new JSONObject();
            }
        }

        @Override
        public JsonElement serialize(JSONObject jsonObject, Type type, JsonSerializationContext jsonSerializationContext) {
            String jsonString = "";
            try {
                if (jsonObject != null) {
                    jsonString = jsonObject.toString();
                }
            } catch (JsonSyntaxException e) {
                DraleRiaLog.error(TAG,"serialize error");
            }
            // A null field leaves jsonString as "", which JsonParser turns into JsonNull, so a
            // null JSONObject is written as JSON null.
            return JsonParser.parseString(jsonString);
        }
    }
}
