package com.huawei.hmskit.kit.api;

import org.json.JSONObject;

/**
 * Base for response payloads. Each subclass reads its own fields from the received JSON through
 * parseEntity.
 */
public abstract class ResponseEntity {
    /**
     * Reads the fields of this response from the whole received message.
     *
     * @param jsonObject the received message, with its header and body
     */
    public abstract void parseEntity(JSONObject jsonObject);
}
