/*
 * Holds one directive from the unified interaction response as a Header and a Payload, where the
 * header's domain and intent form the "domain.intent" key used to look up a handler method. The
 * nested Gson deserializer builds instances from JSON. It reads the header through
 * GsonWrapperUtils and wraps the raw payload object in a plain Payload, leaving conversion to the
 * handler's parameter type to DirectiveExecutor. Every early return in the deserializer yields an
 * instance with default Header and Payload rather than null.
 */
package com.huawei.draleria.fusionvoice.directive.bean;

import app.util3.DraleRiaLog;
import app.util3.GsonWrapperUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.huawei.draleria.base.entity.Payload;

import java.lang.reflect.Type;

/** 定义统一交互协议响应中指令header和paylod。 目前意图采用“domain.intent”的方式来组织。 */
public class FusionHeadPayload {
    /**
     * Defaults to an empty Header so getHeaderKey works on an instance from the no-argument
     * constructor; with both fields unset, Java string concatenation makes the key "null.null".
     */
    private Header mHeader = new Header();
    private Payload mPayload = new Payload();

    public FusionHeadPayload() {}

    /** 自定义构造函数 */
    public FusionHeadPayload(Header header, Payload payload) {
        this.mHeader = header;
        this.mPayload = payload;
    }

    public Header getHeader() {
        return mHeader;
    }

    /** 获取header key，格式为“domain.intent”，用于匹配指令方法 */
    public String getHeaderKey() {
        // For domain "media" and intent "play" this returns "media.play"; the setter and the
        // two-argument constructor store the header unchecked, so a null header makes this call
        // throw.
        return mHeader.getDomain() + "." + mHeader.getIntent();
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

    /** 反序列化，Payload需要转换为对应指令的类 */
    public static class HeaderPayloadDeserialize implements JsonDeserializer<FusionHeadPayload> {
        private static final String TAG = "HeaderPayloadDeserialize ";

        @Override
        public FusionHeadPayload deserialize(
                JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            if (json == null) {
                DraleRiaLog.warn(TAG, "null json element");
                return new FusionHeadPayload();
            }
            FusionHeadPayload headerPayload = new FusionHeadPayload();
            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject == null) {
                DraleRiaLog.warn(TAG, "jsonObject is null");
                return headerPayload;
            }
            // Without a header no key can be built, so the instance keeps its default header and
            // payload.
            if (!jsonObject.has("header")) {
                return headerPayload;
            }
            Header header =
                    GsonWrapperUtils.fromJsonElement(
                            jsonObject.get("header"), Header.class);
            if (header == null) {
                return headerPayload;
            }
            headerPayload.setHeader(header);
            JsonElement payloadJsonElement = jsonObject.get("payload");
            Payload payload = new Payload();
            // A missing "payload" key leaves an empty Payload; Gson's getAsJsonObject throws
            // IllegalStateException when the payload is present but is not a JSON object,
            // including an explicit JSON null.
            if (payloadJsonElement != null) {
                payload.setJsonObject(payloadJsonElement.getAsJsonObject());
            }
            headerPayload.setPayload(payload);
            return headerPayload;
        }
    }
}
