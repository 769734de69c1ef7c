/*
 * Pairs a Header (namespace and name) with a Payload and supplies a Gson deserializer for it. The
 * deserializer parses the header first and uses its namespace and name to pick the payload class,
 * then stores the raw payload JSON object on that payload. merge combines payloads only when both
 * items share the same namespace.name key, so unrelated messages are never mixed.
 */
package com.huawei.hiassistant.platform.base.bean.recognize;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.recognize.system.Application;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.lang.reflect.Type;

public class HeaderPayload {
    private Header header = new Header();
    private Payload payload = new Payload();

    /**
     * Mutates and returns this; a null argument or a different header key leaves it unchanged.
     */
    public HeaderPayload merge(HeaderPayload bean) {
        if (bean == null) {
            return this;
        }
        if (TextUtils.equals(getHeaderKey(), bean.getHeaderKey())) {
            this.payload.merge(bean.payload);
        }
        return this;
    }

    public Header getHeader() {
        return this.header;
    }

    /**
     * Joins with a dot, e.g. namespace "System" and name "Application" give "System.Application";
     * a null part appears as the text null.
     */
    public String getHeaderKey() {
        return this.header.getNamespace() + "." + this.header.getName();
    }

    public Payload getPayload() {
        return this.payload;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    public static class HeaderPayloadDeserialize implements JsonDeserializer<HeaderPayload> {
        private static final String TAG = "HeaderPayloadDeserialize";

        @Override
        public HeaderPayload deserialize(JsonElement json, Type typeOfAction,
            JsonDeserializationContext context) throws JsonParseException {
            HeaderPayload bean = new HeaderPayload();
            if (json == null) {
                KitLog.error(TAG, "json element null");
                return bean;
            }
            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject == null) {
                KitLog.error(TAG, "jsonObject is null");
                return bean;
            }
            // Input lacking either key yields the default bean with a new Header and empty
            // Payload, not an error.
            if (jsonObject.has("header") && jsonObject.has("payload")) {
                JsonElement headerJson = jsonObject.get("header");
                Header header = GsonUtils.toBean(headerJson, Header.class);
                // When the header cannot be parsed, the default header and empty Payload stay.
                if (header == null) {
                    KitLog.error(TAG, "voice payload");
                    return bean;
                }
                bean.header = header;
                String name = bean.header.getName();
                String namespace = bean.header.getNamespace();
                JsonElement payloadJson = jsonObject.get("payload");

                Payload sys;
                // System.Application is the only header that gets the Application subclass; every
                // other header gets a plain Payload.
                if ((TextUtils.equals(name, "Application")) && (TextUtils.equals(namespace, "System"))) {
                    sys = new Application();
                } else {
                    sys = new Payload();
                }
                // When payload is not a JSON object (for example null or an array), setJsonObject
                // is skipped, yet sys still replaces the default payload.
                if (payloadJson != null && payloadJson.isJsonObject()) {
                    sys.setJsonObject(payloadJson.getAsJsonObject());
                }
                bean.payload = sys;
            }
            return bean;
        }
    }
}
