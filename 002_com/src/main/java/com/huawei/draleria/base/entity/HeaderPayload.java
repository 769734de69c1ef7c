/*
 * Wraps a message as a Header plus a Payload, and supplies a Gson deserializer that builds it from
 * a JSON object with "header" and "payload" keys. Both parts start as empty objects, so
 * getHeaderKey on an unset header returns "null.null" rather than throwing. getHeaderKey joins the
 * namespace and name with a dot.
 */
package com.huawei.draleria.base.entity;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import java.lang.reflect.Type;

/**
 * 可理解为messages数据结构。
 *
 */
public class HeaderPayload extends Payload {
    private Header mHeader = new Header();

    private Payload mPayload = new Payload();

    public Header getHeader() {
        return mHeader;
    }

    /**
     * 获取header值
     *
     * @return header值
     */
    public String getHeaderKey() {
        return mHeader.getNamespace() + "." + mHeader.getName();
    }

    public Payload getPayload() {
        return mPayload;
    }

    public void setHeader(Header header) {
        this.mHeader = header;
    }

    public void setPayload(Payload payload) {
        this.mPayload = payload;
    }

    public static class HeaderPayloadDeserialize implements JsonDeserializer<HeaderPayload> {
        private static final String TAG = "HeaderPayloadDeserialize";

        @Override
        public HeaderPayload deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            HeaderPayload headerPayload = new HeaderPayload();
            // Null input, or an object without both keys, gives an instance with an empty header
            // and payload.
            if (null == json) {
                DraleRiaLog.error(TAG, "json element null");
                return headerPayload;
            }
            // getAsJsonObject throws IllegalStateException when the element is not a JSON object,
            // for example an array.
            JsonObject jsonObject = json.getAsJsonObject();
            if (!jsonObject.has("header") || !jsonObject.has("payload")) {
                return headerPayload;
            }

            // When the header cannot be mapped, the default empty header is kept and the payload
            // is skipped.
            Header header = GsonWrapperUtils.fromJsonElement(jsonObject.get("header"), Header.class);
            headerPayload.setHeader(header != null ? header : headerPayload.getHeader());
            if (null == header) {
                DraleRiaLog.error(TAG, "voice payload");
                return headerPayload;
            }
            JsonElement jsonElement = jsonObject.get("payload");
            Payload payload = new Payload();
            // A JSON object payload is kept raw inside a plain Payload rather than mapped to a
            // subtype; any other value leaves the Payload empty.
            if (jsonElement.isJsonObject()) {
                payload.setJsonObject(jsonElement.getAsJsonObject());
            }
            headerPayload.setPayload(payload);
            return headerPayload;
        }
    }
}
