/*
 * Pairs a protocol header (namespace and name) with a Payload that wraps a raw JsonObject; the
 * directive, event and context lists of a message are made of these. The nested deserializer
 * builds one from a JSON object with "header" and "payload" keys. The header is parsed through
 * GsonUtils and the payload object is kept raw, with System.Application payloads first passed
 * through an Application object. Null input or missing keys yield a HeaderPayload with the default
 * empty header and payload instead of an exception.
 */
package com.huawei.deviceai.message;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.huawei.deviceai.util.GsonUtils;
import com.huawei.hiassistant.platform.base.bean.recognize.system.Application;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.lang.reflect.Type;

/**
 * HeaderPayload实体类对象
 *
 */
public class HeaderPayload {
    private Header header;
    private Payload payload;

    /**
     * 构建方法
     */
    public HeaderPayload() {
        // Both start non-null, which the deserializer relies on when it writes into payload in the
        // Application branch.
        header = new Header();
        payload = new Payload();
    }

    /**
     * 构建方法
     *
     * @param header header
     * @param payload payload
     */
    public HeaderPayload(Header header, Payload payload) {
        this.header = header;
        this.payload = payload;
    }

    /**
     * header
     *
     * @return header
     */
    public Header getHeader() {
        return header;
    }

    /**
     * headerKey
     *
     * @return 返回指令的key
     */
    public String getHeaderKey() {
        // Requires a non-null header; for namespace DialogInfo and name NLPRecognizer the key is
        // "DialogInfo.NLPRecognizer", and a null part prints as "null".
        return header.getNamespace() + "." + header.getName();
    }

    /**
     * payload
     *
     * @return payload
     */
    public Payload getPayload() {
        return payload;
    }

    /**
     * header
     *
     * @param header header
     */
    public void setHeader(Header header) {
        this.header = header;
    }

    /**
     * payload
     *
     * @param payload payload
     */
    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    /**
     * headerPayload反序列化
     */
    public static class HeaderPayloadDeserialize implements JsonDeserializer<HeaderPayload> {

        private static final String TAG = "HeaderPayloadDeserialize";

        @Override
        public HeaderPayload deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            HeaderPayload headerPayload = new HeaderPayload();
            if (json == null) {
                KitLog.error(TAG, "json element null");
                return headerPayload;
            }
            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject == null) {
                KitLog.error(TAG, "jsonObject is null");
                return headerPayload;
            }

            // Both keys must be present; otherwise the default header and payload are returned
            // unchanged.
            if (!jsonObject.has("header")
                    || !jsonObject.has("payload")) {
                return headerPayload;
            }
            // This replaces the default header, so if parsing yields null the returned object has
            // a null header and keeps its default empty payload.
            headerPayload.header = GsonUtils.toBean(jsonObject.get("header"), Header.class);
            if (headerPayload.getHeader() == null) {
                KitLog.error(TAG, "voice payload");
                return headerPayload;
            }
            String name = headerPayload.header.getName();
            String namespace = headerPayload.header.getNamespace();
            JsonElement payload = jsonObject.get("payload");
            // For System.Application the payload object is set on an Application instance and its
            // JsonObject is copied into the existing payload; any other header gets a new Payload.
            // A payload that is not a JSON object leaves that new Payload with its empty
            // JsonObject.
            if (TextUtils.equals(name, "Application")
                    && TextUtils.equals(namespace, "System")) {
                Application vpAppPayload = new Application();
                if (payload != null && payload.isJsonObject()) {
                    vpAppPayload.setJsonObject(payload.getAsJsonObject());
                }
                headerPayload.payload.setJsonObject(vpAppPayload.getJsonObject()); // 给vp应用Payload设置原始json
            } else {
                Payload voicePayload = new Payload();
                if (payload != null && payload.isJsonObject()) {
                    voicePayload.setJsonObject(payload.getAsJsonObject());
                }
                headerPayload.payload = voicePayload;
            }
            return headerPayload;
        }
    }
}
