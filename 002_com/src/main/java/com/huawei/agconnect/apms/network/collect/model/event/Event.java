package com.huawei.agconnect.apms.network.collect.model.event;

import com.google.gson.JsonArray;
import com.huawei.agconnect.apms.network.collect.type.CollectableArray;
import com.huawei.agconnect.apms.network.JsonValues;

/**
 * Abstract class Event，Declare eventName and timestamp, and extends CollectableArray.
 */
public abstract class Event extends CollectableArray {
    public long timestamp;
    public String eventName;

    @Override
    public JsonArray asJsonArray() {
        JsonArray json = new JsonArray();

        // Index 0 is the timestamp and index 1 the event name. The array carries no keys, so keep
        // this order.
        json.add(JsonValues.toJson(Long.valueOf(timestamp)));
        json.add(JsonValues.toJson(eventName));
        return json;
    }

    /**
     * Gets to current timestamp。
     *
     * @return timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }
}
