package com.huawei.hiassistant.platform.base.bean;

import com.google.gson.JsonElement;

import java.util.Map;

/**
 * A fence to register with the awareness service, as the caller's JSON gives it: its type, its
 * identifier and the arguments of the fence.
 */
public class AwarenessFenceParam {
    private String type;

    private String identifier;

    private Map<String, JsonElement> args;

    public String getType() {
        return type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Map<String, JsonElement> getArgs() {
        return args;
    }
}
