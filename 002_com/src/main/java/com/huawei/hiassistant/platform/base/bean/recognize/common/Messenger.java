package com.huawei.hiassistant.platform.base.bean.recognize.common;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Command that the assistant sends to a service of another app by a messenger.
 */
public class Messenger extends MessengerPayload {
    private String serviceName;

    private String methodName;

    public String getServiceName() {
        return serviceName;
    }

    public String getMethodName() {
        return methodName;
    }

    @Override
    public String toString() {
        return "Messenger{packageName=" + getPackageName() + ", action=" + getAction() + ", serviceName="
                + serviceName + ", methodName=" + methodName + '}';
    }

    /**
     * Reads a Messenger from its payload JSON, keeping the JSON as its raw payload.
     */
    public static class MessengerDeserializer implements JsonDeserializer<Messenger> {
        @Override
        public Messenger deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            if (json == null || !json.isJsonObject()) {
                return new Messenger();
            }
            Messenger messenger = new Gson().fromJson(json, Messenger.class);
            messenger.setJsonObject(json.getAsJsonObject());
            return messenger;
        }
    }
}
