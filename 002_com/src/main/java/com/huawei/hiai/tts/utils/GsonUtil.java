package com.huawei.hiai.tts.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON parsing of the TTS code, through one shared Gson. A malformed text throws Gson's
 * JsonSyntaxException, which the callers catch.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    /**
     * @param json the JSON text
     * @param clazz the class to read
     * @param <T> the type read
     * @return the object, null for an empty text
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * @param json the JSON text
     * @param type the generic type to read
     * @param <T> the type read
     * @return the object, null for an empty text
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
