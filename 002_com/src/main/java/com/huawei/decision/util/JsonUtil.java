/*
 * Wraps Gson for converting between JSON and objects. jsonToBean with a Type, the erased
 * jsonToBean and beanToJson build a new Gson on each call. jsonToBean with a Class, fromJsonArray
 * and getGson use the single instance from GsonHolder. Parse failures are logged and turned into
 * null, an empty Optional or skipped list entries rather than thrown. parseJson shares one
 * JsonParser.
 */
package com.huawei.decision.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.decision.Logger;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * json工具类.
 */
public class JsonUtil {
    private static final String TAG = JsonUtil.class.getSimpleName();
    private static final JsonParser PARSER = new JsonParser();

    /**
     * Json串转对象
     *
     * @param jsonStr json串
     * @return 转换后的对象
     */
    public static <T> T jsonToBean(@NonNull String jsonStr) {
        // T is erased at run time, so the TypeToken carries only a type variable. Gson then maps
        // JSON to its default Object types: maps, lists, strings and doubles, so 5 becomes 5.0.
        return jsonToBean(jsonStr, new TypeToken<T>() {}.getType());
    }

    /**
     * Json串转对象
     *
     * @param jsonStr json串
     * @param type    要转换到的对象
     * @return 转换后的对象
     */
    public static <T> T jsonToBean(@NonNull String jsonStr, @NonNull Type type) {
        T target = null;
        try {
            // The cast is unchecked. Malformed JSON yields null instead of an exception.
            target = (T) new Gson().fromJson(jsonStr, type);
        } catch (JsonSyntaxException e) {
            Logger.error(TAG, "json2Bean failed");
        }
        return target;
    }

    /**
     * 对象转Json串
     *
     * @param obj 对象
     * @return 转换后的json串
     */
    public static String beanToJson(@NonNull Object obj) {
        return new Gson().toJson(obj);
    }

    /**
     * Json to bean.
     *
     * @param jsonStr 输入的json字符串
     * @param clazz   转换对象
     * @return optional
     */
    public static <T> Optional<T> jsonToBean(String jsonStr, @NonNull Class<T> clazz) {
        Optional<T> optional = Optional.empty();
        try {
            // A null result from Gson, as well as a syntax error, becomes an empty Optional.
            optional = Optional.ofNullable(getGson().fromJson(jsonStr, clazz));
        } catch (JsonSyntaxException e) {
            Logger.error(TAG, "JsonSyntaxException in jsonToBean for class");
        }
        return optional;
    }

    /**
     * json转对象
     *
     * @param jsonStr json字符串
     * @param clazz   转换对象
     * @return 转换后的对象
     */
    public static <T> List<T> fromJsonArray(String jsonStr, Class<T> clazz) {
        // A null class or empty text gives an immutable empty list. Otherwise a mutable list is
        // returned.
        if (null == clazz || TextUtils.isEmpty(jsonStr)) {
            return Collections.emptyList();
        }
        List<T> list = new ArrayList<>();
        JsonArray array;
        try {
            // Input that is valid JSON but not an array throws IllegalStateException here, which
            // gives an empty list.
            array = new JsonParser().parse(jsonStr).getAsJsonArray();
        } catch (JsonSyntaxException | NumberFormatException | IllegalStateException e) {
            Logger.error(TAG, "Exception in fromJsonArray");
            return list;
        }
        for (final JsonElement elem : array) {
            try {
                // Each element is converted on its own, so a malformed element is dropped and the
                // list can be shorter than the array. For example, three elements with one bad one
                // give two.
                list.add(getGson().fromJson(elem, clazz));
            } catch (JsonSyntaxException e) {
                Logger.error(TAG, "add JsonSyntaxException in fromJsonArray");
            }
        }

        return list;
    }

    @NonNull
    public static Gson getGson() {
        return GsonHolder.INSTANCE;
    }

    private JsonUtil() {

    }

    /**
     * Holder class, so the shared Gson is created on first use of getGson, and JVM class
     * initialisation ensures it is created once.
     */
    private static class GsonHolder {
        private static final Gson INSTANCE = new GsonBuilder().excludeFieldsWithModifiers(Modifier.TRANSIENT,
                Modifier.STATIC).create();
    }

    /**
     * 将json字符串解析为json对象.
     *
     * @param jsonStr json字符串
     * @return JsonObject
     */
    public static JsonObject parseJson(@NonNull String jsonStr) {
        JsonObject jsonObject = null;
        try {
            // Malformed JSON, or valid JSON that is not an object such as "[1]", gives null.
            // Callers therefore wrap the result in Optional.ofNullable.
            jsonObject = PARSER.parse(jsonStr).getAsJsonObject();
        } catch (JsonSyntaxException | IllegalStateException e) {
            Logger.error(TAG, "parseJson JsonSyntaxException");
        }

        return jsonObject;
    }
}
