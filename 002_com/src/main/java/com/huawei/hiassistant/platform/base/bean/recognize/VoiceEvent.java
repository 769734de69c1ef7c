package com.huawei.hiassistant.platform.base.bean.recognize;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An event a client or the platform sends to the dialog side (JSON {"session": ..., "events": [...]}).
 * A "dialogResult" event also carries the directives and contexts of a result.
 */
public class VoiceEvent {
    @SerializedName("session")
    private Session session;

    @SerializedName("events")
    private List<HeaderPayload> events = new ArrayList<>(1);

    @SerializedName("directives")
    private List<HeaderPayload> directives;

    @SerializedName("contexts")
    private List<HeaderPayload> contexts;

    public Session getSession() {
        return session;
    }

    public List<HeaderPayload> getEvents() {
        return events;
    }

    public List<HeaderPayload> getDirectives() {
        return directives;
    }

    public List<HeaderPayload> getContexts() {
        return contexts;
    }
}
