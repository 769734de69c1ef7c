package com.huawei.hiassistant.voice.common.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

import java.util.ArrayList;
import java.util.List;

/**
 * The request of a dialog turn to a recognizer: the session it belongs to, with the client's
 * contexts and events, as header-payload pairs in the same form as a RecognizeContext.
 */
public class DialogRequestParam {
    @SerializedName("session")
    private Session session;

    @SerializedName("contexts")
    private List<HeaderPayload> contexts = new ArrayList<>(1);

    @SerializedName("events")
    private List<HeaderPayload> events = new ArrayList<>(1);

    public DialogRequestParam(Session session) {
        this.session = session;
    }

    public List<HeaderPayload> getContexts() {
        return contexts;
    }

    /**
     * Adds one context.
     *
     * @param namespace the namespace of its header
     * @param name the name of its header
     * @param payload its payload
     */
    public void addContext(String namespace, String name, JsonObject payload) {
        HeaderPayload headerPayload = new HeaderPayload();
        headerPayload.setHeader(new Header(name, namespace));
        Payload contextPayload = new Payload();
        contextPayload.setJsonObject(payload);
        headerPayload.setPayload(contextPayload);
        contexts.add(headerPayload);
    }

    /**
     * Adds the contexts of a list; a null list adds none.
     *
     * @param headerPayloads the contexts
     */
    public void addContexts(List<HeaderPayload> headerPayloads) {
        if (headerPayloads != null) {
            contexts.addAll(headerPayloads);
        }
    }

    /**
     * Adds the events of a list; a null list adds none.
     *
     * @param headerPayloads the events
     */
    public void addEvents(List<HeaderPayload> headerPayloads) {
        if (headerPayloads != null) {
            events.addAll(headerPayloads);
        }
    }
}
