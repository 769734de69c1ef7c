/*
 * Converts between JSON text and Java objects with Gson, returning an empty list, null or an empty
 * string instead of throwing when input is missing or malformed. Each call builds its own Gson, so
 * nothing is shared between calls. The single-bean toJson turns off HTML escaping, while the list
 * overload keeps Gson's default. The same data can therefore serialize differently depending on
 * which overload the argument's static type selects.
 */
package com.huawei.draleria.qqmusic.common.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Json转化工具类
 *
 */
public class GsonUtils {
    public static final String TAG = "GsonUtil ";

    /**
     * Json转换成List<T>
     *
     * @param jsonString json字符串
     * @param type 所需类的type
     * @return List<T>
     */
    public static <T> List<T> fromJson(String jsonString, Type type) {
        // Starts as an empty list, so empty input, a null type or a parse that throws all return
        // an empty list rather than null.
        List<T> dataList = new ArrayList<>(0);
        if (TextUtils.isEmpty(jsonString) || type == null) {
            return dataList;
        }
        try {
            Gson gson = new Gson();
            // The caller's type must describe a list of T. The element type is unchecked, so a
            // mismatch there shows up only when the elements are read.
            dataList = gson.fromJson(jsonString, type);
        } catch (JsonSyntaxException e) {
            LogUtils.error(TAG, "fromJsonList JsonSyntaxException");
        } catch (JsonParseException e) {
            LogUtils.error(TAG, "fromJsonList JsonParseException");
        } catch (Exception e) {
            // Any other exception is logged only at info level, which LogUtils drops when info
            // logging is off.
            LogUtils.info(TAG, "fromJsonList Exception：" + e.getClass());
        }
        return dataList;
    }

    /**
     * Json转化成Bean
     *
     * @param jsonString json字符串
     * @return Bean T
     */
    public static <T> T toBean(String jsonString, Class<T> jsonBean) {
        if (TextUtils.isEmpty(jsonString) || jsonBean == null) {
            LogUtils.warn(TAG, "fromJson, param is null");
            return null;
        }
        try {
            Gson gson = new Gson();
            // JsonSyntaxException is a subclass of JsonParseException, so the first catch takes
            // syntax errors. Unlike fromJson there is no catch-all, so other runtime exceptions
            // reach the caller.
            return gson.fromJson(jsonString, jsonBean);
        } catch (JsonSyntaxException e) {
            LogUtils.error(TAG, "fromJson JsonSyntaxException");
        } catch (JsonParseException e) {
            LogUtils.error(TAG, "fromJson JsonParseException");
        }
        return null;
    }

    /**
     * Bean转化成String
     *
     * @param bean bean
     * @return bean json格式的字符串
     */
    public static <T> String toJson(T bean) {
        if (bean == null) {
            return "";
        }
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.disableHtmlEscaping();
            Gson gson = gsonBuilder.create();
            return gson.toJson(bean);
        } catch (JsonIOException e) {
            LogUtils.error(TAG, "toJson JsonIOException");
        }
        return "";
    }

    /**
     * List<T>转JSON格式字符串
     *
     * @param beanList bean列表
     * @return json格式字符串
     */
    public static <T> String toJson(List<T> beanList) {
        if (beanList == null) {
            return "";
        }
        try {
            // A List argument resolves to this overload rather than the generic one, so HTML
            // escaping stays on for lists.
            Gson gson = new Gson();
            return gson.toJson(beanList);
        } catch (JsonIOException e) {
            LogUtils.error(TAG, "toJson JsonIOException");
        }
        return "";
    }
}
