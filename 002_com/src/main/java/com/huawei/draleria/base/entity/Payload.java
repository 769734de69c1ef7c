/*
 * Base type for the payload classes. It keeps a raw Gson JsonObject, and its nested
 * PayloadSerialize writes a Payload as that JsonObject alone. The serializer reads only
 * getJsonObject(), so fields declared in subclasses do not appear in its output.
 */
package com.huawei.draleria.base.entity;

import app.util3.DraleRiaLog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * PayloadBody
 *
 */
public class Payload {
    private static final String TAG = "Payload";

    /**
     * Starts as an empty object, so getJsonObject() returns non-null until setJsonObject(null) is
     * called.
     */
    private JsonObject mJsonObject = new JsonObject();

    /**
     * Payload set.
     *
     * @param jsonObject jsonObject
     */
    public void setJsonObject(JsonObject jsonObject) {
        this.mJsonObject = jsonObject;
    }

    /**
     * payload get.
     *
     * @return JsonObject
     */
    public JsonObject getJsonObject() {
        return mJsonObject;
    }

    /**
     * payload defined serializer.
     */
    public static final class PayloadSerialize implements JsonSerializer<Payload> {
        private static final String TAG = "PayloadSerialize";

        @Override
        public JsonElement serialize(Payload src, Type typeOfSrc, JsonSerializationContext context) {
            String payloadStr = "";
            if (src != null && src.getJsonObject() != null) {
                try {
                    payloadStr = src.getJsonObject().toString();
                } catch (JsonSyntaxException exception) {
                    DraleRiaLog.e(TAG, "serialize error");
                }
            }
            return new JsonParser().parse(payloadStr);
        }
    }
}
