/*
 * Stand-in for the maker's context-awareness SDK: the session part of a message (what it is and
 * which device sends it).
 */
package com.huawei.hiai.awareness.dataaccess.message;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The session of a message.
 */
public class Session {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public void setMessageName(String messageName) {
        fields.put("messageName", messageName);
    }

    public String getMessageName() {
        return (String) fields.get("messageName");
    }

    public void setMessageId(String messageId) {
        fields.put("messageId", messageId);
    }

    public void setDeviceModel(String deviceModel) {
        fields.put("deviceModel", deviceModel);
    }

    public void setDeviceCategory(String deviceCategory) {
        fields.put("deviceCategory", deviceCategory);
    }

    public void setDeviceName(String deviceName) {
        fields.put("deviceName", deviceName);
    }

    /**
     * The session as JSON.
     *
     * @return the JSON text
     */
    public String toJsonString() {
        return new JSONObject(fields).toString();
    }
}
