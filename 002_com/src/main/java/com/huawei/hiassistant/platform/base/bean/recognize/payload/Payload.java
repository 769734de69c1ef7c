package com.huawei.hiassistant.platform.base.bean.recognize.payload;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.lang.reflect.Type;

/**
 * Payload of a directive, event or context, held as raw JSON.
 */
public class Payload {
    private static final String TAG = "Payload";

    private JsonObject jsonObject = new JsonObject();

    public JsonObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JsonObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Merges another payload of the same header into this one. The base payload keeps its own
     * content; subtypes add what they merge.
     *
     * @param other the other payload
     * @return this payload
     */
    public Payload merge(Payload other) {
        return this;
    }

    /**
     * Writes a payload as its raw JSON object.
     */
    public static final class PayloadSerialize implements JsonSerializer<Payload> {
        private static final String TAG = "PayloadSerialize";

        @Override
        public JsonElement serialize(Payload payload, Type typeOfSrc, JsonSerializationContext context) {
            if (payload == null || payload.getJsonObject() == null) {
                return null;
            }
            try {
                return JsonParser.parseString(payload.getJsonObject().toString());
            } catch (JsonSyntaxException e) {
                KitLog.error(TAG, "serialize error");
                return null;
            }
        }
    }
}
