/*
 * Holds the events and contexts lists of HeaderPayload items for a recognition request, mapped to
 * JSON names by Gson, and looks up one context by namespace and name.
 */
package com.huawei.hiassistant.platform.base.bean.recognize;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;

public class RecognizeContext {
    @SerializedName("events")
    private List<HeaderPayload> events = new ArrayList(1);
    @SerializedName("contexts")
    private List<HeaderPayload> contexts = new ArrayList(1);

    public HeaderPayload getContextsPayload(String namespace, String name) {
        // Passes a shallow copy so the helper works on a snapshot rather than the field; a null
        // contexts list would make the copy throw NullPointerException.
        return BaseUtils.parseHeaderPayload(new ArrayList(this.contexts), namespace, name);
    }

    public List<HeaderPayload> getContexts() {
        return this.contexts;
    }

    public List<HeaderPayload> getEvents() {
        return this.events;
    }

    public void setContexts(List<HeaderPayload> contexts) {
        this.contexts = contexts;
    }

    public void setEvents(List<HeaderPayload> events) {
        this.events = events;
    }
}
