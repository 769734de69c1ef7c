/*
 * Static helpers around one shared, preconfigured Gson instance that turn JSON text, trees and
 * asset files into objects and back. The string parsers sanitize their input, catch
 * JsonSyntaxException, log it and return an empty Optional, so callers never see that exception.
 * JsonElement input is parsed without sanitizing. A custom adapter lets org.json JSONObject fields
 * round-trip through Gson via their string form.
 */
package com.huawei.draleria.base.util;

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
import app.util3.DraleRiaLog;

public class GsonWrapperUtils {
    private static final String TAG = "GsonWrapperUtils";
    /**
     * Built once and shared by every helper; disableHtmlEscaping keeps characters such as < and >
     * literal in output instead of writing them as unicode escapes.
     */
    private static final Gson gson = new GsonBuilder().registerTypeAdapter(JSONObject.class, new JsonObjectAdapter()).registerTypeAdapter(HeaderPayload.class, new HeaderPayload.HeaderPayloadDeserialize()).registerTypeAdapter(Payload.class, new Payload.PayloadSerialize()).disableHtmlEscaping().create();

    /**
     * Bridges JSONObject and Gson through JSON text: the Gson tree is printed and reparsed by
     * JSONObject on input, and the reverse on output.
     */
    private static class JsonObjectAdapter implements JsonDeserializer<JSONObject>, JsonSerializer<JSONObject> {
        @Override // com.google.gson.JsonDeserializer
        public JSONObject deserialize(JsonElement jsonObject, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            // getAsJsonObject throws if the element is not an object, so a JSONObject field given
            // an array or primitive fails the whole parse.
            String jsonOfString = jsonObject.getAsJsonObject().toString();
            try {
                return new JSONObject(jsonOfString);
            } catch (JSONException e) {
                DraleRiaLog.error(GsonWrapperUtils.TAG, "deserialize error");
                // A JSONException yields an empty object instead of failing the surrounding parse.
                return new JSONObject();
            }
        }

        @Override // com.google.gson.JsonSerializer
        public JsonElement serialize(JSONObject jsonObject, Type type, JsonSerializationContext jsonSerializationContext) {
            String resJson = "";
            if (jsonObject != null) {
                try {
                    resJson = jsonObject.toString();
                } catch (JsonSyntaxException e) {
                    DraleRiaLog.error(GsonWrapperUtils.TAG, "serialize error");
                }
            }
            return JsonParser.parseString(resJson);
        }
    }

    public static Gson getGson() {
        return gson;
    }

    /**
     * Reads a UTF-8 asset. readLine drops line terminators, so a three-line file holding { then
     * "a":1 then } comes back as {"a":1}. A null context or empty name returns an empty string. On
     * IOException, whatever was read before the failure is returned.
     */
    public static String readAssetToString(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName) || context == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        try (InputStream stream = context.getAssets().open(fileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "readJson2Str: open button file failed");
        }
        return builder.toString();
    }

    @Nullable
    public static <T> T fromJsonElement(JsonElement jsonStr, Class<T> objClass) {
        try {
            return gson.fromJson(jsonStr, objClass);
        } catch (JsonSyntaxException e) {
            DraleRiaLog.error(TAG, "parse json to bean Exception(jsonStr, objClass)");
            return null;
        }
    }

    /**
     * Null or empty input returns empty without reaching Gson; a null parse result also becomes
     * empty through ofNullable.
     */
    public static <T> Optional<T> parseJsonToOptional(String jsonStr, Class<T> objClass) {
        if (TextUtils.isEmpty(jsonStr)) {
            return Optional.empty();
        }
        try {
            // Input goes through JsonSanitizer before Gson parses it.
            return Optional.ofNullable(gson.fromJson(JsonSanitizer.sanitize(jsonStr), objClass));
        } catch (JsonSyntaxException e) {
            DraleRiaLog.error(TAG, "parse json to bean Exception(jsonStr, objClass)");
            return Optional.empty();
        }
    }

    /**
     * Same as parseJsonToOptional but takes a Type, so generic targets built with a TypeToken,
     * such as a List of a bean class, can be parsed.
     */
    public static <T> Optional<T> parseJsonWithType(String jsonStr, Type type) {
        if (TextUtils.isEmpty(jsonStr)) {
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(gson.fromJson(JsonSanitizer.sanitize(jsonStr), type));
        } catch (JsonSyntaxException e) {
            DraleRiaLog.error(TAG, "parse json to bean Exception");
            return Optional.empty();
        }
    }

    public static Optional<String> toJson(Object obj) {
        if (obj == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(gson.toJson(obj));
    }

    /**
     * Null maps to JsonNull.INSTANCE, so callers get a tree rather than null.
     */
    public static JsonElement toJsonElement(Object jsonObject) {
        if (jsonObject == null) {
            return JsonNull.INSTANCE;
        }
        return gson.toJsonTree(jsonObject);
    }
}
