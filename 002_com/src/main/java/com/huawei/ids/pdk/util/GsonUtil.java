/*
 * Converts between Java objects and JSON text with Gson. Each call builds its own Gson instance,
 * so no configuration is shared between methods. Null or empty inputs give an empty list or an
 * empty Optional instead of an exception.
 */
package com.huawei.ids.pdk.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Optional;

/**
 * Object与json字符串的序列化和反序列化相关函数
 */
public class GsonUtil {
    private static final String TAG = "GsonUtil";

    private GsonUtil() {
    }

    /**
     * json转ArrayList
     *
     * @param jsonString json数据
     * @param clazz 类对象
     * @return ArrayList
     */
    public static <T> ArrayList<T> jsonToArrayList(String jsonString, Class<T> clazz) {
        IdsLog.i(TAG, "jsonToArrayList");
        ArrayList<T> result = new ArrayList<>();

        if (TextUtils.isEmpty(jsonString)) {
            IdsLog.e(TAG, "json string is null or empty");
            return result;
        }

        if (clazz == null) {
            IdsLog.e(TAG, "clazz is null");
            return result;
        }

        // The text is first read as a list of plain JsonObject elements, and each element is then
        // bound to clazz. Malformed text, or a top-level value that isn't an array, makes Gson
        // throw JsonSyntaxException, which reaches the caller.
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        ArrayList<JsonObject> jsonObjects = new Gson().fromJson(jsonString, type);
        // Gson returns null when the text holds no value, for example only whitespace or the
        // literal null.
        if (jsonObjects == null) {
            IdsLog.e(TAG, "jsonObjects is null");
            return result;
        }
        for (JsonObject jsonObject : jsonObjects) {
            result.add(new Gson().fromJson(jsonObject, clazz));
        }
        return result;
    }

    /**
     * 把对象转成json，去掉expose注解
     *
     * @param object 对象
     * @return json字符串
     */
    public static <T> Optional<String> objectToJsonWithoutExpose(T object) {
        IdsLog.i(TAG, "GsonUtil objectToJsonStrWithoutExposeAnnotation called");
        if (object == null) {
            IdsLog.e(TAG, "clazz is null");
            return Optional.empty();
        }
        // excludeFieldsWithoutExposeAnnotation keeps only fields marked @Expose, so an object with
        // none serializes as {}.
        return Optional.of(new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create().toJson(object));
    }

    /**
     * 把对象转成json，如果没有相关注解不排除相关字段
     *
     * @param object 对象
     * @return json字符串
     */
    public static <T> Optional<String> parseObjectToStr(T object) {
        IdsLog.i(TAG, "GsonUtil parseObjectToStr called");
        if (object == null) {
            IdsLog.e(TAG, "object is null");
            return Optional.empty();
        }
        // Plain Gson writes every non-transient, non-static field and ignores @Expose.
        return Optional.of(new Gson().toJson(object));
    }

    /**
     * 把json字符串转换成对象
     *
     * @param json json字符串
     * @param <T> T type
     * @return 如果成功返回，否则返回empty
     */
    public static <T> Optional<T> parseStrToObject(String json, Class<T> clazz) {
        IdsLog.i(TAG, "GsonUtil parseStrToObject called");
        if (json == null) {
            IdsLog.e(TAG, "jsonStr is null");
            return Optional.empty();
        }
        if (clazz == null) {
            IdsLog.e(TAG, "clazz is null");
            return Optional.empty();
        }
        Gson gson = new Gson();
        T targetObject = null;
        try {
            targetObject = gson.fromJson(json, clazz);
        } catch (JsonSyntaxException jsonSyntaxException) {
            IdsLog.e(TAG, "parseStrToObject: JsonSyntaxException");
        }
        // Empty both after a syntax error and when Gson yields null, for example for an empty
        // string or the literal null.
        return Optional.ofNullable(targetObject);
    }
}
