package com.huawei.hiassistant.platform.base.bean.recognize.common;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Command that the assistant hands to an ability of another app.
 */
public class CourierEx extends MessengerPayload {
    private String abilityName;

    private String moduleName;

    public String getAbilityName() {
        return abilityName;
    }

    public String getModuleName() {
        return moduleName;
    }

    /**
     * Reads a CourierEx from its payload JSON, keeping the JSON as its raw payload.
     */
    public static class CourierExDeserializer implements JsonDeserializer<CourierEx> {
        @Override
        public CourierEx deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            if (json == null || !json.isJsonObject()) {
                return new CourierEx();
            }
            CourierEx courierEx = new Gson().fromJson(json, CourierEx.class);
            courierEx.setJsonObject(json.getAsJsonObject());
            return courierEx;
        }
    }
}
