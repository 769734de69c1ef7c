/*
 * Holds the lists of event and context HeaderPayload messages that Gson maps to the JSON keys
 * "events" and "contexts". It also finds one context by namespace and name.
 */
package com.huawei.deviceai.recognize;

import com.google.gson.annotations.SerializedName;
import com.huawei.deviceai.message.HeaderPayload;
import com.huawei.deviceai.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * RecognizeContext: 识别上下文消息.
 *
 */
public class RecognizeContext {
    @SerializedName("events")
    private List<HeaderPayload> events = new ArrayList<>(1);

    @SerializedName("contexts")
    private List<HeaderPayload> contexts = new ArrayList<>(1);

    public List<HeaderPayload> getContexts() {
        return contexts;
    }

    /**
     * The search covers the contexts list only; events are never searched.
     */
    public HeaderPayload getContextsPayload(String namespace, String name) {
        return BaseUtils.parseHeaderPayload(contexts, namespace, name);
    }

    /**
     * Returns the live list, so changes a caller makes to it change this object.
     */
    public List<HeaderPayload> getEvents() {
        return events;
    }

    public void setContexts(List<HeaderPayload> contexts) {
        this.contexts = contexts;
    }

    public void setEvents(List<HeaderPayload> events) {
        this.events = events;
    }
}
