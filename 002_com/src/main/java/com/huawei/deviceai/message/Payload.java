/*
 * Wraps a Gson JsonObject as the body of a header/payload entry. The nested serializer writes the
 * wrapped object itself instead of an object holding a jsonObject field.
 */
package com.huawei.deviceai.message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.huawei.deviceai.util.LogUtils;

import java.lang.reflect.Type;

/**
 * Payload实体类对象
 *
 */
public class Payload {
    private static final String TAG = "Payload";

    private JsonObject jsonObject;

    public Payload() {
        // The default holds an empty object, not null.
        jsonObject = new JsonObject();
    }

    public Payload(JsonObject json) {
        jsonObject = new JsonObject();
        // Ends holding the given reference, which may be null.
        jsonObject = json;
    }

    public JsonObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JsonObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * 序列化
     */
    public static final class PayloadSerialize implements JsonSerializer<Payload> {
        private static final String TAG = "PayloadSerialize";

        @Override
        public JsonElement serialize(Payload payload, Type typeOfSrc, JsonSerializationContext context) {
            LogUtils.i(TAG, "serialize");
            // A null payload or a null wrapped object serializes to null.
            if (payload == null || payload.getJsonObject() == null) {
                return null;
            }
            try {
                JsonParser parser = new JsonParser();
                // Re-parses the object's string form, so the returned tree is a new element; a
                // JsonSyntaxException is logged and also gives null.
                return parser.parse(payload.getJsonObject().toString());
            } catch (JsonSyntaxException e) {
                LogUtils.e(TAG, "serialize error");
                return null;
            }
        }
    }
}
