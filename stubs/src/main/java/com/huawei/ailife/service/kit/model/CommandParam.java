/*
 * Stand-in for the smart-home kit's device command (com.huawei.ailife.service.kit.model.CommandParam).
 */
package com.huawei.ailife.service.kit.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A command for one service of a device: the values to set.
 */
public final class CommandParam {
    private final int mode;

    private final int type;

    private final String serviceId;

    private final Map<String, Object> characteristics;

    private CommandParam(Builder builder) {
        this.mode = builder.mode;
        this.type = builder.type;
        this.serviceId = builder.serviceId;
        this.characteristics = new LinkedHashMap<>(builder.characteristics);
    }

    /**
     * The command as the service sends it.
     *
     * @return the JSON text
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("mode", mode).put("type", type).put("sid", serviceId).put("data", new JSONObject(characteristics));
        } catch (JSONException e) {
            return "{}";
        }
        return json.toString();
    }

    /**
     * Makes a {@link CommandParam}.
     */
    public static final class Builder {
        private int mode;

        private int type;

        private String serviceId;

        private final Map<String, Object> characteristics = new LinkedHashMap<>();

        public Builder mode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder addCharastic(String key, Object value) {
            characteristics.put(key, value);
            return this;
        }

        public CommandParam build() {
            return new CommandParam(this);
        }
    }
}
