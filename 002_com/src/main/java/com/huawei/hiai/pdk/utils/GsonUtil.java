package com.huawei.hiai.pdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The shared Gson instances of the data service: one that writes every field, and one that writes
 * only the fields marked with {@code @Expose}.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();
    private static final Gson EXPOSE_GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private GsonUtil() {
    }

    /**
     * @return the Gson that reads and writes every field
     */
    public static Gson getGson() {
        return GSON;
    }

    /**
     * @return the Gson that reads and writes only the fields marked with {@code @Expose}
     */
    public static Gson getExposeGson() {
        return EXPOSE_GSON;
    }
}
